/*
 * Holds one row of the FAVORITE_WORD table, a word and its date as text; the id stays null until
 * FavoriteWordDao inserts the row and copies back the assigned row id.
 */
package greendao;

/**
 * Plain entity for one favorite search word.
 */
public class FavoriteWord {

    private Long id;
    private String word;
    private String date;

    public FavoriteWord() {
    }

    public FavoriteWord(Long id) {
        this.id = id;
    }

    public FavoriteWord(Long id, String word, String date) {
        this.id = id;
        this.word = word;
        this.date = date;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
