/*
 * Holds the session in one shared instance. Each stored object is cached in a field and filled
 * from SpUtils on first read, under the keys User, Relation, RelationList and PersonalModel.
 * Setters write both the field and storage, so later reads in this process skip storage.
 * HttpRequestBuilder reads the user and relation from here to choose its token and school code
 * headers.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;

import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account: the cloud user, the chosen relation (school identity) and its personal
 * information. The user type is 0 student, 1 teacher, 2 parent.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    /**
     * Starts at -1 and is not stored; only setUserType and setRelation change it, and loading a
     * relation through getRelation leaves it as it is.
     */
    private int userType = -1;
    /**
     * fromLogin and loggedIn live in memory only and are reset by clear.
     */
    private boolean fromLogin;
    private boolean loggedIn;
    private User user;
    private RelationModel.ListEntity relation;
    private List<RelationModel.ListEntity> relationList;
    private PersonalModel personalModel;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * True when the next splash comes straight from a login or a child switch.
     */
    public boolean isFromLogin() {
        return fromLogin;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public User getUser(Context context) {
        if (user == null) {
            // If nothing is stored, the field stays null and the next call reads storage again.
            user = SpUtils.get(context, "User", User.class);
        }
        return user;
    }

    public void setUser(Context context, User user) {
        this.user = user;
        SpUtils.put(context, "User", user);
    }

    public RelationModel.ListEntity getRelation(Context context) {
        if (relation == null) {
            relation = SpUtils.get(context, "Relation", RelationModel.ListEntity.class);
        }
        return relation;
    }

    public void setRelation(Context context, RelationModel.ListEntity relation) {
        this.relation = relation;
        // Copying the type here makes getK12Token's student check follow the chosen relation.
        this.userType = relation.getUser_type();
        SpUtils.put(context, "Relation", relation);
    }

    public List<RelationModel.ListEntity> getRelationList(Context context) {
        if (relationList == null) {
            String json = SpUtils.getString(context, "RelationList", null);
            // The TypeToken keeps the element type for Gson; with nothing stored, an empty list is
            // cached and returned, never null.
            relationList = json == null ? new ArrayList<>() : new Gson().fromJson(json, new TypeToken<ArrayList<RelationModel.ListEntity>>() {
            }.getType());
        }
        return relationList;
    }

    public void setRelationList(Context context, List<RelationModel.ListEntity> relationList) {
        this.relationList = relationList;
        SpUtils.put(context, "RelationList", relationList);
    }

    public PersonalModel getPersonalModel(Context context) {
        if (personalModel == null) {
            personalModel = SpUtils.get(context, "PersonalModel", PersonalModel.class);
        }
        return personalModel;
    }

    public void setPersonalInfo(Context context, PersonalModel personalModel) {
        this.personalModel = personalModel;
        SpUtils.put(context, "PersonalModel", personalModel);
    }

    /**
     * A student's own details; null for the other user types.
     */
    public PersonalModel.DetailsEntity getStudentModel(Context context) {
        PersonalModel model = getPersonalModel(context);
        // Only user type 0 gets details; a missing personal model also gives null.
        return userType == 0 && model != null ? model.getDetails() : null;
    }

    /**
     * Ends the stored session: the next start goes to the login screen.
     */
    public void clear(Context context) {
        user = null;
        relation = null;
        relationList = null;
        personalModel = null;
        loggedIn = false;
        fromLogin = false;
        userType = -1;
        // Only these four keys are removed; the stored Relation and RelationList remain and are
        // read back by the next getRelation or getRelationList.
        SpUtils.remove(context, "UserName", "PassWord", "User", "PersonalModel");
    }
}
