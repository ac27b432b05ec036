/*
 * Holds one listed user's id, name and header image path.
 */
package com.jalsara.health.bean;

public class ProhibitionBean {

    public String userId;
    public String userName;
    public String headerPath;
}
