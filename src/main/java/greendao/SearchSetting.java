/*
 * Holds one row of the SEARCH_SETTING table as a plain bean that SearchSettingDao fills from a
 * cursor and reads back when binding write statements. Every field is a boxed type, so null stands
 * for a database NULL: the DAO skips binding null fields and turns NULL columns back into null.
 * The id stays null on a new object until it is inserted, when the DAO writes the new row id into
 * it.
 */
package greendao;

public class SearchSetting {

    /**
     * Primary key mapped to the _id column; SearchSettingDao.updateKeyAfterInsert fills it after
     * an insert.
     */
    private Long id;
    private String filename;
    private String language;
    private String resulttype;
    /**
     * These Boolean flags are stored as INTEGER 0 or 1; a null value is written as NULL and read
     * back as null, not false.
     */
    private Boolean excluderetweets;
    private Boolean exactmatch;
    private Boolean orsearch;

    /**
     * These five values are stored as text in TEXT columns, and neither this class nor the DAO
     * checks their content.
     */
    private String tweetcontaininglinks;
    private String tweetcontainingpictures;
    private String tweetcontainingvideos;
    private String tweetcontainingnews;
    private String tweetcontainingreplies;

    /**
     * Stored as 0 or 1 like the flags above, with null kept as NULL.
     */
    private Boolean tweettypepositive;
    private Boolean tweettypenegative;
    private Boolean tweettypequestion;

    /**
     * Kept as raw strings in TEXT columns, so no date parsing or ordering check happens on the way
     * in or out.
     */
    private String datesince;
    private String dateuntil;

    /**
     * Leaves every field null, including id, so inserting the object lets SQLite choose the key.
     */
    public SearchSetting() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public SearchSetting(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order 0 to 16 in SearchSettingDao, and readEntity
     * passes cursor values in exactly this order, so adding or moving a field means changing both
     * together.
     */
    public SearchSetting(Long id, String filename, String language, String resulttype, Boolean excluderetweets, Boolean exactmatch, Boolean orsearch, String tweetcontaininglinks, String tweetcontainingpictures, String tweetcontainingvideos, String tweetcontainingnews, String tweetcontainingreplies, Boolean tweettypepositive, Boolean tweettypenegative, Boolean tweettypequestion, String datesince, String dateuntil) {
        this.id = id;
        this.filename = filename;
        this.language = language;
        this.resulttype = resulttype;
        this.excluderetweets = excluderetweets;
        this.exactmatch = exactmatch;
        this.orsearch = orsearch;
        this.tweetcontaininglinks = tweetcontaininglinks;
        this.tweetcontainingpictures = tweetcontainingpictures;
        this.tweetcontainingvideos = tweetcontainingvideos;
        this.tweetcontainingnews = tweetcontainingnews;
        this.tweetcontainingreplies = tweetcontainingreplies;
        this.tweettypepositive = tweettypepositive;
        this.tweettypenegative = tweettypenegative;
        this.tweettypequestion = tweettypequestion;
        this.datesince = datesince;
        this.dateuntil = dateuntil;
    }

    public Long getId() {
        return id;
    }

    /**
     * SearchSettingDao calls this after an insert with the new row id; changing it by hand changes
     * which row the DAO treats as this object's row.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getResulttype() {
        return resulttype;
    }

    public void setResulttype(String resulttype) {
        this.resulttype = resulttype;
    }

    /**
     * Returns null rather than false when the column was NULL, so unboxing the result directly
     * into a boolean throws NullPointerException in that case.
     */
    public Boolean getExcluderetweets() {
        return excluderetweets;
    }

    public void setExcluderetweets(Boolean excluderetweets) {
        this.excluderetweets = excluderetweets;
    }

    public Boolean getExactmatch() {
        return exactmatch;
    }

    public void setExactmatch(Boolean exactmatch) {
        this.exactmatch = exactmatch;
    }

    public Boolean getOrsearch() {
        return orsearch;
    }

    public void setOrsearch(Boolean orsearch) {
        this.orsearch = orsearch;
    }

    public String getTweetcontaininglinks() {
        return tweetcontaininglinks;
    }

    public void setTweetcontaininglinks(String tweetcontaininglinks) {
        this.tweetcontaininglinks = tweetcontaininglinks;
    }

    public String getTweetcontainingpictures() {
        return tweetcontainingpictures;
    }

    public void setTweetcontainingpictures(String tweetcontainingpictures) {
        this.tweetcontainingpictures = tweetcontainingpictures;
    }

    public String getTweetcontainingvideos() {
        return tweetcontainingvideos;
    }

    public void setTweetcontainingvideos(String tweetcontainingvideos) {
        this.tweetcontainingvideos = tweetcontainingvideos;
    }

    public String getTweetcontainingnews() {
        return tweetcontainingnews;
    }

    public void setTweetcontainingnews(String tweetcontainingnews) {
        this.tweetcontainingnews = tweetcontainingnews;
    }

    public String getTweetcontainingreplies() {
        return tweetcontainingreplies;
    }

    public void setTweetcontainingreplies(String tweetcontainingreplies) {
        this.tweetcontainingreplies = tweetcontainingreplies;
    }

    public Boolean getTweettypepositive() {
        return tweettypepositive;
    }

    public void setTweettypepositive(Boolean tweettypepositive) {
        this.tweettypepositive = tweettypepositive;
    }

    public Boolean getTweettypenegative() {
        return tweettypenegative;
    }

    public void setTweettypenegative(Boolean tweettypenegative) {
        this.tweettypenegative = tweettypenegative;
    }

    public Boolean getTweettypequestion() {
        return tweettypequestion;
    }

    public void setTweettypequestion(Boolean tweettypequestion) {
        this.tweettypequestion = tweettypequestion;
    }

    public String getDatesince() {
        return datesince;
    }

    public void setDatesince(String datesince) {
        this.datesince = datesince;
    }

    public String getDateuntil() {
        return dateuntil;
    }

    public void setDateuntil(String dateuntil) {
        this.dateuntil = dateuntil;
    }
}
