/*
 * Plain data holder: two string maps, a list of string maps and a count.
 */
package com.bm.teacher;

import java.util.List;
import java.util.Map;

public class HomeJson {
    public Map<String, String> qq;
    public List<Map<String, String>> list;

    public int count;
    public Map<String, String> kf400;

}
