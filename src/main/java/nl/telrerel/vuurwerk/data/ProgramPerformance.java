/*
 * One performance, with its day, stage, start and end time strings, and a favourite flag set from
 * an int. The fields are package-private and have no accessors, so only code in this package can
 * read them.
 */
package nl.telrerel.vuurwerk.data;

public class ProgramPerformance {
    int id;
    ProgramDay day;
    ProgramStage stage;
    String timeFrom;
    String timeTo;
    boolean isFavorite;

    public ProgramPerformance(int id, ProgramDay day, ProgramStage stage, String timeFrom, String timeTo, int isFavorite) {
        this.id = id;
        this.day = day;
        this.stage = stage;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        // The int maps inversely to the flag: 0 gives true, and any other value, such as 1, gives
        // false.
        if (isFavorite==0) {
            this.isFavorite = true;
        } else {
            this.isFavorite = false;
        }
    }
}
