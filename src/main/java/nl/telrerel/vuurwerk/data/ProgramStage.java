/*
 * A stage id and a name that defaults to empty. The constructors are package-private, so stages
 * can be created only inside this package.
 */
package nl.telrerel.vuurwerk.data;

public class ProgramStage {
    public int id;
    public String name = "";

    ProgramStage() {

    }

    ProgramStage(int idParam) {
        id = idParam;
    }
    ProgramStage(int idParam, String nameParam) {
        id = idParam;
        name = nameParam;
    }
}
