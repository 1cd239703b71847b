/*
 * Pairs a numeric day id with a name.
 */
package nl.telrerel.vuurwerk.data;

public class ProgramDay {
    public int id;
    public String name;

    public ProgramDay(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
