/*
 * Builds chat view holders by reflection from a class token, through one shared factory that is
 * created on first use. Callers get the factory from getInstance(), then pass one of the public
 * class constants, or any class with a no-argument constructor, to getViewHolder. Each call
 * returns a new instance, or null if construction fails.
 */
package com.sybenex.fuxing.im.factory;

import com.sybenex.fuxing.im.viewholders.ChatInViewHolder;
import com.sybenex.fuxing.im.viewholders.ChatOutViewHolder;
import com.sybenex.fuxing.im.viewholders.FileInViewHolder;
import com.sybenex.fuxing.im.viewholders.PicInViewHolder;
import com.sybenex.fuxing.im.viewholders.PicOutViewHolder;
import com.sybenex.fuxing.im.viewholders.VocInViewHolder;
import com.sybenex.fuxing.im.viewholders.VocOutViewHolder;

import java.lang.reflect.Constructor;

public class ChatViewHolderFactory {

    private static ChatViewHolderFactory mChatViewHolderFactory;
    private static final Object LOCK = new Object();

    public static Class<ChatInViewHolder> CHAT_IN = ChatInViewHolder.class;
    public static Class<ChatOutViewHolder> CHAT_OUT = ChatOutViewHolder.class;
    public static Class<FileInViewHolder> FILE_IN = FileInViewHolder.class;
    public static Class<PicInViewHolder> PIC_IN = PicInViewHolder.class;
    public static Class<PicOutViewHolder> PIC_OUT = PicOutViewHolder.class;
    public static Class<VocInViewHolder> VOC_IN = VocInViewHolder.class;
    public static Class<VocOutViewHolder> VOC_OUT = VocOutViewHolder.class;

    private ChatViewHolderFactory() {
    }

    /**
     * Looks up the declared no-argument constructor and lifts access checks so that private
     * constructors also work, then invokes it. Any exception is printed and null is returned, so
     * callers must check the result for null. Such exceptions include a missing constructor, an
     * abstract class or a throwing constructor.
     */
    public <T> T getViewHolder(Class<T> holderClass) {
        T t = null;
        try {
            Constructor<T> constructor = holderClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            t = constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static ChatViewHolderFactory getInstance() {
        // Locking on every call stops two threads from each creating a factory on first use.
        synchronized (LOCK) {
            if (null == mChatViewHolderFactory) {
                mChatViewHolderFactory = new ChatViewHolderFactory();
            }
            return mChatViewHolderFactory;
        }
    }
}
