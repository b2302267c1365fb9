/*
 * Builds a chain of push handlers with ContactMessageChain at the head followed by
 * GroupMessageChain, and lets callers append further handlers. getTop exposes the head for
 * dispatching.
 */
package com.dralero.ctimsdkshort.managers;

import com.dralero.ctimsdkshort.contact.ContactMessageChain;
import com.dralero.ctimsdkshort.group.GroupMessageChain;
import com.dralero.ctimsdkshort.push.PushEventHandler;
import com.dralero.ctimsdkshort.push.TypedPushHandler;

public class CTIMPushManager {
    private static final Object instanceLock = new Object();
    private static CTIMPushManager instance;
    private TypedPushHandler top;
    /**
     * Whatever setNext last returned; later appends call setNext on it.
     */
    private PushEventHandler tail;

    private CTIMPushManager() {
        // top is always null in a fresh instance, so the two default handlers are always linked.
        if (top == null) {
            top = ContactMessageChain.getInstance();
            tail = top.setNext(GroupMessageChain.getInstance());
        }
    }

    public static CTIMPushManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CTIMPushManager();
            }
        }
        return instance;
    }

    public TypedPushHandler getTop() {
        return top;
    }

    /**
     * 往处理链的末尾添加处理器
     *
     * @param handler 新的处理器
     */
    public void setNext(TypedPushHandler handler) {
        // Appends nothing while the head is null.
        if (getTop() != null) {
            tail = tail.setNext(handler);
        }
    }

    /**
     * Replaces only the head; tail still points into the old chain, so later setNext calls extend
     * that chain.
     */
    public void setTop(TypedPushHandler top) {
        this.top = top;
    }
}
