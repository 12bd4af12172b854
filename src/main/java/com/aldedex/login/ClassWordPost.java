/*
 * Wraps a success flag and a list of ClassDataWordPost entries. The list is kept by reference, so
 * later changes by its owner show through getData.
 */
package com.aldedex.login;

import java.util.List;

public class ClassWordPost {
    private boolean success = false;
    private List<ClassDataWordPost> data = null;

    ClassWordPost(boolean success, List<ClassDataWordPost> data) {
        this.success = success;
        this.data = data;
    }

    public List<ClassDataWordPost> getData() {
        return data;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setData(List<ClassDataWordPost> data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
