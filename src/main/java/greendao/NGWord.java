/*
 * Holds one row of the NGWORD table: a word and the setting it belongs to. The setting is kept as
 * a nullable Integer, so an unset value reads back as null rather than 0.
 */
package greendao;

/**
 * Plain entity for one NG word. SettingID 0 means the word applies to every search setting.
 */
public class NGWord {

    private Long id;
    private String word;
    private Integer settingID;

    public NGWord() {
    }

    public NGWord(Long id) {
        this.id = id;
    }

    public NGWord(Long id, String word, Integer settingID) {
        this.id = id;
        this.word = word;
        this.settingID = settingID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Integer getSettingID() {
        return settingID;
    }

    public void setSettingID(Integer settingID) {
        this.settingID = settingID;
    }
}
