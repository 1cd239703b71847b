/*
 * Pairs a numeric artist id with a name.
 */
package nl.telrerel.vuurwerk.data;

public class ProgramArtist {
    public int id;
    public String name;

    public ProgramArtist(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
