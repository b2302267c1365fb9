/*
 * Delivers a list of Person entries, or an error code and message.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.Person;

import java.util.List;

public interface GetOrgListener {
    void onGetOrgSuccess(List<Person> orgs);

    void onGetOrgFailed(int code, String message);

}
