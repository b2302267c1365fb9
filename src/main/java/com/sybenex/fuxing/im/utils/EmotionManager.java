/*
 * Holds, in one shared instance, the table of emotion tokens and their drawable resources used by
 * chat text. The first getInstance call builds the instance, and its constructor fills the list
 * once. Later calls return that same instance and list. FaceTextUtils.fixEmotionSpan reads the
 * list for each token it finds in a message and draws the matching drawable over the token's text,
 * so a token becomes an image only if it appears here exactly.
 */
package com.sybenex.fuxing.im.utils;

import android.util.Pair;

import com.sybenex.fuxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情单例管理器
 * 返回表情List列表
 */
public class EmotionManager {
    /**
     * Stays null until the first getInstance call and is never reset afterwards.
     */
    private static EmotionManager singleton;
    /**
     * Private monitor used only by getInstance, so no outside code can hold it and stall instance
     * creation.
     */
    private static final Object LOCK = new Object();

    /**
     * Each Pair holds a token as first and a drawable resource id as second. The list has 96
     * entries and no key is repeated.
     */
    private List<Pair<String, Integer>> emotionList = new ArrayList<>();

    /**
     * Every call, not only the first, takes LOCK before the null check, so two threads calling at
     * once cannot both build an instance. The returned object already has its list filled, because
     * the constructor finishes before the field is assigned.
     */
    public static EmotionManager getInstance(){
        synchronized (LOCK){
            if (singleton == null)
                singleton = new EmotionManager();
        }
        return singleton;
    }

    /**
     * Private, so getInstance is the only way to get an instance, and loadEmotions runs once per
     * instance.
     */
    private EmotionManager(){
        loadEmotions();
    }

    /**
     * Returns the field itself, not a copy, so anything a caller adds or removes is seen by every
     * later caller, fixEmotionSpan included.
     */
    public List<Pair<String, Integer>> getEmotionList() {
        return emotionList;
    }

    /**
     * Each key is "[/" plus lowercase letters plus "]", which fits the pattern fixEmotionSpan
     * searches for. That pattern ignores case, but the lookup uses equals, so "[/JY]" is found by
     * the pattern and still not turned into an image.
     */
    private void loadEmotions(){
        // The order of the adds is the order of the list. fixEmotionSpan scans from index 0 and
        // stops at the first equal key, so a later duplicate key would never be reached.
        emotionList.add(new Pair<>("[/jy]", R.drawable.jy));
        emotionList.add(new Pair<>("[/pz]", R.drawable.pz));
        emotionList.add(new Pair<>("[/se]", R.drawable.se));
        emotionList.add(new Pair<>("[/fd]", R.drawable.fd));
        emotionList.add(new Pair<>("[/dy]", R.drawable.dy));
        emotionList.add(new Pair<>("[/ll]", R.drawable.ll));
        emotionList.add(new Pair<>("[/hx]", R.drawable.hx));
        emotionList.add(new Pair<>("[/bz]", R.drawable.bz));
        emotionList.add(new Pair<>("[/shui]", R.drawable.shui));
        emotionList.add(new Pair<>("[/dk]", R.drawable.dk));
        emotionList.add(new Pair<>("[/gg]", R.drawable.gg));
        emotionList.add(new Pair<>("[/fn]", R.drawable.fn));
        emotionList.add(new Pair<>("[/tp]", R.drawable.tp));
        emotionList.add(new Pair<>("[/cy]", R.drawable.cy));
        emotionList.add(new Pair<>("[/wx]", R.drawable.wx));
        emotionList.add(new Pair<>("[/ng]", R.drawable.ng));
        emotionList.add(new Pair<>("[/kuk]", R.drawable.kuk));
        emotionList.add(new Pair<>("[/feid]", R.drawable.feid));

        emotionList.add(new Pair<>("[/zk]", R.drawable.zk));
        emotionList.add(new Pair<>("[/tu]", R.drawable.tu));
        emotionList.add(new Pair<>("[/tx]", R.drawable.tx));
        emotionList.add(new Pair<>("[/ka]", R.drawable.ka));
        emotionList.add(new Pair<>("[/baiy]", R.drawable.baiy));
        emotionList.add(new Pair<>("[/am]", R.drawable.am));
        emotionList.add(new Pair<>("[/jie]", R.drawable.jie));
        emotionList.add(new Pair<>("[/kun]", R.drawable.kun));
        emotionList.add(new Pair<>("[/jk]", R.drawable.jk));
        emotionList.add(new Pair<>("[/lh]", R.drawable.lh));
        emotionList.add(new Pair<>("[/hanx]", R.drawable.hanx));
        emotionList.add(new Pair<>("[/db]", R.drawable.db));
        emotionList.add(new Pair<>("[/fendou]", R.drawable.fendou));
        emotionList.add(new Pair<>("[/zhm]", R.drawable.zhm));
        emotionList.add(new Pair<>("[/yiw]", R.drawable.yiw));
        emotionList.add(new Pair<>("[/xu]", R.drawable.xu));

        emotionList.add(new Pair<>("[/yun]", R.drawable.yun));
        emotionList.add(new Pair<>("[/zhem]", R.drawable.zhem));
        emotionList.add(new Pair<>("[/shuai]", R.drawable.shuai));
        emotionList.add(new Pair<>("[/kl]", R.drawable.kl));
        emotionList.add(new Pair<>("[/qiao]", R.drawable.qiao));
        emotionList.add(new Pair<>("[/zj]", R.drawable.zj));
        emotionList.add(new Pair<>("[/shan]", R.drawable.shan));
        emotionList.add(new Pair<>("[/fad]", R.drawable.fad));
        emotionList.add(new Pair<>("[/aiq]", R.drawable.aiq));
        emotionList.add(new Pair<>("[/tiao]", R.drawable.tiao));
        emotionList.add(new Pair<>("[/zhao]", R.drawable.zhao));
        emotionList.add(new Pair<>("[/mm]", R.drawable.mm));
        emotionList.add(new Pair<>("[/zt]", R.drawable.zt));
        emotionList.add(new Pair<>("[/maom]", R.drawable.maom));
        emotionList.add(new Pair<>("[/xg]", R.drawable.xg));
        emotionList.add(new Pair<>("[/yb]", R.drawable.yb));
        emotionList.add(new Pair<>("[/qianc]", R.drawable.qianc));
        emotionList.add(new Pair<>("[/dp]", R.drawable.dp));
        emotionList.add(new Pair<>("[/bei]", R.drawable.bei));
        emotionList.add(new Pair<>("[/dg]", R.drawable.dg));
        emotionList.add(new Pair<>("[/shd]", R.drawable.shd));
        emotionList.add(new Pair<>("[/zhd]", R.drawable.zhd));
        emotionList.add(new Pair<>("[/dao]", R.drawable.dao));
        emotionList.add(new Pair<>("[/zq]", R.drawable.zq));
        emotionList.add(new Pair<>("[/yy]", R.drawable.yy));
        emotionList.add(new Pair<>("[/bb]", R.drawable.bb));
        emotionList.add(new Pair<>("[/kf]", R.drawable.kf));
        emotionList.add(new Pair<>("[/fan]", R.drawable.fan));
        emotionList.add(new Pair<>("[/yw]", R.drawable.yw));
        emotionList.add(new Pair<>("[/mg]", R.drawable.mg));
        emotionList.add(new Pair<>("[/dx]", R.drawable.dx));
        emotionList.add(new Pair<>("[/wen]", R.drawable.wen));
        emotionList.add(new Pair<>("[/xin]", R.drawable.xin));
        emotionList.add(new Pair<>("[/xs]", R.drawable.xs));
        emotionList.add(new Pair<>("[/hy]", R.drawable.hy));
        emotionList.add(new Pair<>("[/lw]", R.drawable.lw));
        emotionList.add(new Pair<>("[/dh]", R.drawable.dh));
        emotionList.add(new Pair<>("[/sj]", R.drawable.sj));
        emotionList.add(new Pair<>("[/yj]", R.drawable.yj));
        emotionList.add(new Pair<>("[/ds]", R.drawable.ds));
        emotionList.add(new Pair<>("[/ty]", R.drawable.ty));
        emotionList.add(new Pair<>("[/yl]", R.drawable.yl));
        emotionList.add(new Pair<>("[/qiang]", R.drawable.qiang));
        emotionList.add(new Pair<>("[/ruo]", R.drawable.ruo));
        emotionList.add(new Pair<>("[/ws]", R.drawable.ws));
        emotionList.add(new Pair<>("[/shl]", R.drawable.shl));
        emotionList.add(new Pair<>("[/dd]", R.drawable.dd));
        emotionList.add(new Pair<>("[/mn]", R.drawable.mn));
        emotionList.add(new Pair<>("[/hl]", R.drawable.hl));
        emotionList.add(new Pair<>("[/maomao]", R.drawable.maomao));
        emotionList.add(new Pair<>("[/qz]", R.drawable.qz));
        emotionList.add(new Pair<>("[/fw]", R.drawable.fw));
        emotionList.add(new Pair<>("[/oh]", R.drawable.oh));
        emotionList.add(new Pair<>("[/bj]", R.drawable.bj));
        emotionList.add(new Pair<>("[/qsh]", R.drawable.qsh));
        emotionList.add(new Pair<>("[/xig]", R.drawable.xig));
        emotionList.add(new Pair<>("[/xy]", R.drawable.xy));
        emotionList.add(new Pair<>("[/duoy]", R.drawable.duoy));
        emotionList.add(new Pair<>("[/xr]", R.drawable.xr));
        emotionList.add(new Pair<>("[/xixing]", R.drawable.xixing));
        emotionList.add(new Pair<>("[/nv]", R.drawable.nv));
        // A new token needs an entry here and a matching R.drawable resource, or this class will
        // not compile.
        emotionList.add(new Pair<>("[/nan]", R.drawable.nan));
    }
}
