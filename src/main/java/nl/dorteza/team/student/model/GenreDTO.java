/*
 * Holds a school genre id and genre text through plain accessors; unset fields read as 0 and an
 * empty string, not null.
 */
package nl.dorteza.team.student.model;

public class GenreDTO {

    private long schoolGenreId = 0L;
    private String genre = "";
    public long getSchoolGenreId() {
        return schoolGenreId;
    }

    public void setSchoolGenreId(long schoolGenreId) {
        this.schoolGenreId = schoolGenreId;
    }



    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }


}
