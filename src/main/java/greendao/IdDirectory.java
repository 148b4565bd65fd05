/*
 * Holds one row of the ID_DIRECTORY table: a directory name and a date kept as text, with the id
 * null until IdDirectoryDao inserts the row and sets the assigned row id.
 */
package greendao;

/**
 * Plain entity for one directory of favorite users.
 */
public class IdDirectory {

    private Long id;
    private String name;
    private String date;

    public IdDirectory() {
    }

    public IdDirectory(Long id) {
        this.id = id;
    }

    public IdDirectory(Long id, String name, String date) {
        this.id = id;
        this.name = name;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
