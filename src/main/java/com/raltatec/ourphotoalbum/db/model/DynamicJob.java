/*
 * Plain holder of a job type and its string parameter map; id and attempts start at zero until a
 * caller sets them.
 */
package com.raltatec.ourphotoalbum.db.model;

import java.util.HashMap;

public class DynamicJob {
    public int id;
    public String jobType;
    public HashMap<String, String> params;
    public int attempts;

    public DynamicJob(String jobType, HashMap<String, String> params) {
        this.jobType = jobType;
        this.params = params;
    }
}
