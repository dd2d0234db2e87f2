package com.elretra.manager.teachermodule.response;

/**
 * A class among the teacher's contacts: type "1" an administrative class, "2" a layered one (the
 * parent list's section headers use "3").
 */
public class ClassModel {
    private String id;
    private String name;
    private String type;

    public ClassModel(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getClassId() {
        return id;
    }

    public String getClassName() {
        return name;
    }

    public String getClassType() {
        return type;
    }
}
