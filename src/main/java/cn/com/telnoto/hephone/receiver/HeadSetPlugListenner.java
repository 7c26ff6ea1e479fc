/*
 * Turns a headset plug broadcast into an RxBus event: any intent carrying a "state" extra is
 * posted as a "HeadSetPlug" MEvent whose data is "out" for state 0 and "in" for state 1.
 */
package cn.com.telnoto.hephone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.log;

public class HeadSetPlugListenner extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("state")){
            MEvent<String> e = new MEvent<>();
            e.setCmd("HeadSetPlug");
            log.i("post data : "+intent.getIntExtra("state", 2));
            // Any other state value still posts the event, with its data left unset.
            if(intent.getIntExtra("state", 2)==0){
                e.setData("out");
            }else if (intent.getIntExtra("state", 2)==1){
                e.setData("in");
            }
            RxBus.getDefault().post(e);
        }
    }
}
