/*
 * Lifecycle callbacks named after the fragment lifecycle stages, from attach to destroy, which an
 * owning screen passes on to its view model.
 */
package com.melvenix.android.ui.viewmodel;

/**
 * 界面逻辑层接口，随所属界面的生命周期回调
 */
public interface IViewModel {

    void onAttach();

    void onCreate();

    void onCreateView();

    void onActivityCreated();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();
}
