/*
 * Program data: a list of time spans plus a last-modified stamp.
 */
package nl.telrerel.vuurwerk.data;

import java.util.List;

public class ProgramJson {
    public String last_modified;
    public List<TimeSpan> timespans;
}
