/*
 * Wraps a list of sponsor items, which is null until assigned.
 */
package nl.telrerel.vuurwerk.data;

import java.util.List;

public class SponsorList {
    public List<SponsorItem> sponsors;
}
