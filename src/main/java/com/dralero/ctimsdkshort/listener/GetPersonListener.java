/*
 * Delivers a list of Person entries on success, or an error code and message.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.Person;

import java.util.List;

public interface GetPersonListener {
    void onGetPersonSuccess(List<Person> people);

    void onGetPersonFailed(int code, String message);
}
