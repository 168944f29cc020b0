/*
 * Plain holder of an id and a name, both strings that stay null until set.
 */
package com.fentatia.kei.model;

public class NameId {
    private String id, name;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
