/*
 * Holds one row of the FAVORITE_ID table as plain fields with getters and setters; FavoriteIdDao
 * fills it from a cursor and reads it back when binding insert and update statements.
 */
package greendao;

/**
 * Plain entity for one favorite user. Directory is the IdDirectory name, or null when the user is
 * in no directory.
 */
public class FavoriteId {

    /**
     * Null until the row is inserted; the DAO then sets it to the row id SQLite assigned.
     */
    private Long id;
    private String screenname;
    private String name;
    private String imageurl;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String date;
    private String directory;

    public FavoriteId() {
    }

    public FavoriteId(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the table's column order, which FavoriteIdDao.readEntity relies on
     * when it passes cursor values in.
     */
    public FavoriteId(Long id, String screenname, String name, String imageurl, String date, String directory) {
        this.id = id;
        this.screenname = screenname;
        this.name = name;
        this.imageurl = imageurl;
        this.date = date;
        this.directory = directory;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScreenname() {
        return screenname;
    }

    public void setScreenname(String screenname) {
        this.screenname = screenname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }
}
