/*
 * Declares no fields or methods, so its instances carry no data.
 */
package nl.telrerel.vuurwerk.data;

public class Event_program
{
}
