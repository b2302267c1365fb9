/*
 * Sends the contact and organization requests of the IM client over HTTP and reports each result
 * back through a listener. Every request method builds RequestParams from its arguments and, where
 * needed, the current user's name, nickname or department taken from CTIMClient. It then posts
 * them asynchronously through one shared AsyncHttpClient and returns at once, so results arrive
 * only through the listener passed in, which may be null. Handlers treat a JSON code of "0" as
 * success (addFriend also accepts "-1") and pass the server's msg to the failure callback
 * otherwise. Transport and parse errors reach that same failure callback with the HTTP status
 * code. Contact events pushed by the server are not handled here; setContactListener hands the
 * listener to ContactMessageChain.
 */
package com.dralero.ctimsdkshort.contact;

import android.util.Log;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.NewFriendBean;
import com.dralero.ctimsdkshort.bean.Person;
import com.dralero.ctimsdkshort.constants.Constant;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.listener.CTIMContactListener;
import com.dralero.ctimsdkshort.listener.GetFriendListListener;
import com.dralero.ctimsdkshort.listener.GetFriendListener;
import com.dralero.ctimsdkshort.listener.GetNewFriendListener;
import com.dralero.ctimsdkshort.listener.GetOrgListener;
import com.dralero.ctimsdkshort.listener.GetPersonListener;
import com.dralero.ctimsdkshort.listener.ReceiveFriendListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.dralero.ctimsdkshort.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 管理类
 *
 */
public class ContactManager {
    /**
     * Shared client taken from AsyncHttpWraper once per manager; every request below is posted
     * through it, so each one is asynchronous.
     */
    private AsyncHttpClient httpClient;

    public ContactManager() {
        httpClient = AsyncHttpWraper.getInstance().getClient();
    }

    /**
     * 向服务器发送新朋友请求
     *
     * @param username 对方的用户名
     * @param name     对方的昵称
     */
    public void addFriend(String username, String name, final CTIMCallBack listener) {
        // The current user is the asker and the target the receiver; acceptInvitation and
        // declineInvitation send the same pair the other way round, with the original asker as
        // asker and the current user as receiver.
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        params.put("action", "ask");
        params.put("asker", CTIMClient.getInstance().getCurrentUser());
        params.put("askername", CTIMClient.getInstance().getCurrentNick());
        params.put("reciver", username);
        params.put("recivername", name);
        params.put("remark", "");
        // Every friend operation posts to the GET_ALL_FRIENDS endpoint, and only the action
        // parameter tells the server which one this is: ask, recive, delete, contactList,
        // requestList or get_contact_person.
        httpClient.post(Constant.GET_ALL_FRIENDS, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Transport failures reach the caller as the HTTP status and the throwable text,
                // after the library's own handling in super has run.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onFail(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code");
                    // Both "0" and "-1" count as success, so the caller's onSuccess receives the
                    // server msg in either case; any other code, for example "1", goes to onFail
                    // with that msg.
                    if (code != null && (code.equals("0")||code.equals("-1"))) {
                        if (listener != null) {
                            listener.onSuccess(response.getString("msg"));
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(statusCode, response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail(statusCode, e.toString());
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 接受邀请
     *
     * @param id
     * @param username
     * @param nick
     */
    public void acceptInvitation(String id, String username, String nick, final ReceiveFriendListener listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        // Accept and decline share the "recive" action and differ only in flag: "1" here, "-1" in
        // declineInvitation; the id names the pending request being answered.
        params.put("action", "recive");
        params.put("flag", "1");
        params.put("id", id);
        params.put("asker", username);
        params.put("askername", nick);
        params.put("reciver", CTIMClient.getInstance().getCurrentUser());
        params.put("recivername", CTIMClient.getInstance().getCurrentNick());
        httpClient.post(Constant.GET_ALL_FRIENDS, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onReplyFriendFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // On code "0" the new friend is read from the "person" object field by field;
                    // if any of username, name, phone, firstLetters or fullLetters is absent, the
                    // JSONException path calls onReplyFriendFailed instead of handing over a
                    // partly filled friend.
                    if (response.getString("code").equals("0")) {
                        JSONObject object = response.getJSONObject("person");
                        FriendBean bean = new FriendBean();
                        bean.setUsername(object.getString("username"));
                        bean.setName(object.getString("name"));
                        bean.setPhone(object.getString("phone"));
                        bean.setFirstLetters(object.getString("firstLetters"));
                        bean.setFullLetters(object.getString("fullLetters"));
                        if (listener != null) {
                            listener.onAcceptFriendSuccess(bean);
                        }
                    } else {
                        if (listener != null) {
                            listener.onReplyFriendFailed(statusCode, response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onReplyFriendFailed(statusCode, e.toString());
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 拒绝邀请
     *
     * @param id
     * @param username
     * @param nick
     */
    public void declineInvitation(String id, String username, String nick, final ReceiveFriendListener listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        params.put("action", "recive");
        // Flag "-1" marks a decline; a successful reply carries no data, so only
        // onDeclineFriendSuccess is called.
        params.put("flag", "-1");
        params.put("id", id);
        params.put("asker", username);
        params.put("askername", nick);
        params.put("reciver", CTIMClient.getInstance().getCurrentUser());
        params.put("recivername", CTIMClient.getInstance().getCurrentNick());
        httpClient.post(Constant.GET_ALL_FRIENDS, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onReplyFriendFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("code").equals("0")) {
                        if (listener != null) {
                            listener.onDeclineFriendSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onReplyFriendFailed(statusCode, response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onReplyFriendFailed(statusCode, e.toString());
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 删除好友
     *
     * @param username 要删除好友的ID
     */
    public void deleteFriend(String username, final CTIMCallBack listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        // The current user is sent as "me" and the friend's username as "friend"; unlike
        // addFriend, only code "0" counts as success here.
        params.put("action", "delete");
        params.put("me", CTIMClient.getInstance().getCurrentUser());
        params.put("friend", username);
        httpClient.post(Constant.GET_ALL_FRIENDS, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onFail(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("code").equals("0")) {
                        if (listener != null) {
                            listener.onSuccess(response.getString("msg"));
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(statusCode, response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail(statusCode, e.toString());
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 从服务获取好友列表
     */
    public void getAllFriendsFromServer(final GetFriendListListener listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        // contactList returns the whole list in one response, with no paging parameters, unlike
        // the requestList call in getNewFriendListFromServer.
        params.put("action", "contactList");
        params.put("me", CTIMClient.getInstance().getCurrentUser());
        httpClient.post(Constant.GET_ALL_FRIENDS, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onGetFriendListFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getString("code").equals("0")) {
                        JSONArray array = response.getJSONArray("data");
                        List<FriendBean> friendBeanList = new ArrayList<FriendBean>();
                        // Each element of data is serialized back to a string and mapped by
                        // JsonUtil onto FriendBean; an empty data array gives an empty list passed
                        // to onGetFriendListSuccess, not a failure.
                        for (int i = 0; i < array.length(); i++) {
                            FriendBean bean = JsonUtil.parseJsonToBean(array.getJSONObject(i).toString(), FriendBean.class);
                            friendBeanList.add(bean);
                        }
                        if (listener != null) {
                            listener.onGetFriendListSuccess(friendBeanList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetFriendListFailed(statusCode, response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGetFriendListFailed(statusCode, e.toString());
                    }
                }
            }
        });
    }

    /**
     * 从服务器获取组织列表
     */
    public void getAllOrgsFromServer(final GetOrgListener listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        // The department comes from the logged-in user's record in CTIMClient, so this relies on
        // getNewUserInfo() returning that record when called; otherwise it is the same request as
        // getPersonInOrgFromServer.
        params.put("deptId", CTIMClient.getInstance().getNewUserInfo().getDeptId());
        httpClient.post(Constant.NEW_ORG, params, new JsonHttpResponseHandler() {
            // Both failure overloads are overridden because the library calls the String one when
            // the error body is not JSON and the JSONObject one when it is; either way the caller
            // gets onGetOrgFailed.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (listener != null) {
                    listener.onGetOrgFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onGetOrgFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("code").equals("0")) {
                        JSONArray array = response.getJSONArray("data");
                        List<Person> organizations = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // opt plus a cast is used, so a data element that is not an object
                            // throws ClassCastException, which the outer catch of Exception turns
                            // into onGetOrgFailed.
                            JSONObject object = (JSONObject) array.opt(i);
                            // Entries are built positionally from id, itemname, count, type,
                            // gender and extNo; each key is required, so one entry missing any of
                            // them fails the whole list instead of being skipped.
                            Person organization = new Person(object.getString("id"), object.getString("itemname"), object.getString("count"),
                                    object.getString("type"), object.getString("gender"), object.getString("extNo"));
                            // bqqno alone is optional: when it is absent the error is logged and
                            // the entry is still added with its other fields.
                            try {
                                organization.setBqqno(object.getString("bqqno"));
                            } catch (Exception e) {
                                Log.d("nobqq", "nobqq");
                            }

                            // phone, unlike bqqno, is required; a missing phone fails the whole
                            // request.
                            organization.setPhone(object.getString("phone"));
                            organizations.add(organization);
                        }
                        if (listener != null) {
                            listener.onGetOrgSuccess(organizations);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetOrgFailed(statusCode, response.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGetOrgFailed(statusCode, e.toString());
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 从服务器获取新朋友列表
     */
    public void getNewFriendListFromServer(int pageIndex, int pageSize, final GetNewFriendListener listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        params.put("action", "requestList");
        params.put("username", CTIMClient.getInstance().getCurrentUser());
        // Page size and index are sent as given under pageSize and index, with no range check made
        // here.
        params.put("pageSize", pageSize);
        params.put("index", pageIndex);
        httpClient.post(Constant.GET_ALL_FRIENDS, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onGetNewFriendFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getString("code") != null && response.getString("code").equals("0")) {
                        JSONArray array = response.getJSONArray("data");
                        List<NewFriendBean> friendBeanList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Elements are mapped onto NewFriendBean the same way friends are
                            // mapped in getAllFriendsFromServer.
                            NewFriendBean bean = JsonUtil.parseJsonToBean(array.getJSONObject(i).toString(), NewFriendBean.class);
                            friendBeanList.add(bean);
                        }
                        if (listener != null) {
                            listener.onGetNewFriendSuccess(friendBeanList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetNewFriendFailed(statusCode, response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGetNewFriendFailed(statusCode, e.toString());
                    }
                }
            }
        });
    }

    /**
     * 从服务器获取组织人员
     */
    public void getPersonInOrgFromServer(String deptId, final GetPersonListener listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        // Same endpoint and entry parsing as getAllOrgsFromServer, but the department id is
        // supplied by the caller and the entries are delivered as persons through
        // GetPersonListener.
        params.put("deptId", deptId);
        httpClient.post(Constant.NEW_ORG, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (listener != null) {
                    listener.onGetPersonFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onGetPersonFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("code").equals("0")) {
                        List<Person> persons = new ArrayList<>();
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.opt(i);
                            Person organization = new Person(object.getString("id"), object.getString("itemname"), object.getString("count"),
                                    object.getString("type"), object.getString("gender"), object.getString("extNo"));
                            try {
                                organization.setBqqno(object.getString("bqqno"));
                            } catch (Exception e) {
                                Log.d("nobqq", "nobqq");
                            }
                            organization.setPhone(object.getString("phone"));
                            persons.add(organization);
                        }
                        if (listener != null) {
                            listener.onGetPersonSuccess(persons);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetPersonFailed(statusCode, response.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGetPersonFailed(statusCode, e.toString());
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 从服务器获取个人信息
     */
    public void getPersonInfoFromServer(String username, final GetFriendListener listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        params.put("action", "get_contact_person");
        params.put("username", username);
        httpClient.post(Constant.GET_ALL_FRIENDS, params, new JsonHttpResponseHandler() {
            // Neither failure overload calls super here, unlike the other requests, so only the
            // listener sees the error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (listener != null) {
                    listener.onGetFriendFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (listener != null) {
                    listener.onGetFriendFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("code").equals("0")) {
                        // The whole response object, code and msg included, is mapped onto
                        // FriendBean, so the person's fields are read from the top level of the
                        // response rather than from a data key.
                        FriendBean bean = JsonUtil.parseJsonToBean(response.toString(), FriendBean.class);
                        if (listener != null) {
                            listener.onGetFriendSuccess(bean);
                        }

                    } else {
                        if (listener != null) {
                            listener.onGetFriendFailed(statusCode, response.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGetFriendFailed(statusCode, e.toString());
                    }
                }
            }
        });
    }

    /**
     * 从服务端查找某个人
     *
     * @param key
     */
    public void searchPersonFromServer(String key, final GetFriendListListener listener) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        params.put("action", "person");
        params.put("key", key);
        // Search posts to SEARCH_PERSON with action "person" and the free-text key, and reports
        // matches through the same list listener as getAllFriendsFromServer.
        httpClient.post(Constant.SEARCH_PERSON, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (listener != null) {
                    listener.onGetFriendListFailed(statusCode, throwable.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("code").equals("0")) {
                        JSONArray array = response.getJSONArray("data");
                        List<FriendBean> friendBeanList = new ArrayList<FriendBean>();
                        for (int i = 0; i < array.length(); i++) {
                            FriendBean bean = JsonUtil.parseJsonToBean(array.getJSONObject(i).toString(), FriendBean.class);
                            friendBeanList.add(bean);
                        }
                        if (listener != null) {
                            listener.onGetFriendListSuccess(friendBeanList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetFriendListFailed(statusCode, response.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGetFriendListFailed(statusCode, e.toString());
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 设置联系人监听器
     *
     * @param listener 联系人监听器
     */
    public void setContactListener(CTIMContactListener listener) {
        // The ContactMessageChain singleton holds a single listener, so each call replaces the
        // previous one; passing null stops delivery of pushed contact events.
        ContactMessageChain.getInstance().setListener(listener);
    }
}
