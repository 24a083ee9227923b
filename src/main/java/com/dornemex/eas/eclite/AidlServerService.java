/*
 * Exposes a bound service whose binder answers one caller-ID query. The phone number is run
 * through the T9 search, and the first hit's id is looked up in the person cache. That person's
 * id, name, department and job title are copied into a UserInfo, which is returned across the
 * process boundary.
 */
package com.dornemex.eas.eclite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dornemex.eas.eclite.aidlservice.IaidlServerService;
import com.dornemex.eas.eclite.aidlservice.UserInfo;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.t9.T9SearchResult;

import java.util.List;

public class AidlServerService extends Service {

    Thread mThread;
    private IaidlServerService.Stub binder = new IaidlServerService.Stub() {


        @Override
        public UserInfo getCallerInfo(String phoneNumber) {


            UserInfo info = null;
            try {
                // Only the first search result is used. An empty result or any exception during
                // the search or the cache lookup yields a null reply instead of throwing to the
                // remote caller.
                final List<T9SearchResult> rtn = T9.get().search(phoneNumber);
                if (rtn.isEmpty()) {
                    return null;
                }


                PersonDetail pd = Cache.getPerson(rtn.get(0).getId());
                info = new UserInfo();
                info.id = pd.id;
                info.name = pd.name;
                info.orgName = pd.department;
                info.positionName = pd.jobTitle;


            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            }
            return info;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
