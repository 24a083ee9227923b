/*
 * Process-wide singleton that holds the character, custom and asset emotion sources and flattens
 * their data sets into one list. The instance is created lazily with double-checked locking on a
 * volatile field. Construction builds the source list once, while each getEmotionDataSet call asks
 * every source for its sets again.
 */
package com.melvenix.android.data.datamanager;

import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.data.datasource.AssetsEmotionDataSource;
import com.melvenix.android.data.datasource.CharacterEmotionDataSource;
import com.melvenix.android.data.datasource.CustomEmotionDataSource;
import com.melvenix.android.data.datasource.IEmotionDataSource;

import java.util.ArrayList;
import java.util.List;

public class EmotionDataManager {
    /**
     * Volatile so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile EmotionDataManager mInstance = null;
    private List<IEmotionDataSource> mDataSourceList = new ArrayList<>();

    public static EmotionDataManager getInstance(){
        EmotionDataManager localInstance =  mInstance;
        if(localInstance == null){
            synchronized (EmotionDataManager.class){
                localInstance = mInstance;
                if(localInstance == null){
                    mInstance = localInstance = new EmotionDataManager();
                }
            }
        }
        return localInstance;
    }

    private EmotionDataManager() {
        init();
    }

    private void init(){
        //生成默认的数据源
        mDataSourceList.clear();
        // This order fixes the result order of getEmotionDataSet: character sets first, then
        // custom, then assets.
        mDataSourceList.add(new CharacterEmotionDataSource());
        mDataSourceList.add(new CustomEmotionDataSource());
        mDataSourceList.add(new AssetsEmotionDataSource());
    }

    public List<IEmotionDataSet> getEmotionDataSet(){
       List<IEmotionDataSet> dataSets = new ArrayList<>();

        for(IEmotionDataSource dataSource : mDataSourceList){
            dataSets.addAll(dataSource.getDataSets());
        }

        return dataSets;
    }

    public void reset(){
        // Only drops the cached reference; the next getInstance builds a fresh manager with fresh
        // sources.
        mInstance = null;
    }
}
