/*
 * Serializes any subclass instance to a JSON string through Gson reflection.
 */
package com.melvenix.android.data;

import com.google.gson.Gson;

public class BaseType {

    public String toJson(){
        return new Gson().toJson(this);
    }
}
