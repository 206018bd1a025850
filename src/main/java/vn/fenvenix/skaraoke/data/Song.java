/*
 * One catalogue row, with the songs table's columns except id.
 */
package vn.fenvenix.skaraoke.data;

public class Song {
    public String name;
    public int vol_id;
    public String name_search;
    public String youtube_id;
    public String num;
}
