/*
 * Carries kid, token and name, and a details block whose only field is grade_id. The fields have
 * getters only, so they are set by reflection, and details may be null.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * The user-centre account of the cloud login.
 */
public class User implements Serializable {
    private String kid;
    private String token;
    private String name;
    private DetailsEntity details;

    public String getKid() {
        return kid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    public static class DetailsEntity implements Serializable {
        private int grade_id;

        public int getGrade_id() {
            return grade_id;
        }
    }
}
