/*
 * Serves as the service-side end of a Messenger link with other apps. The constructor registers a
 * broadcast receiver for bind and unbind requests, and getBinder hands out one shared Messenger.
 * IncomingHandler records each client's reply Messenger under its package name and forwards
 * requests to the EqListener. notifyClients and sendRefresh push messages to every registered
 * client and drop any whose Messenger throws RemoteException. The receiver, the handler and the
 * public methods all share the clients list, and release must be called once after construction.
 */
package music.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EqBindManager extends EqBindCallbacks {
    private final Context context;
    private EqListener listener;
    private Messenger serviceMessenger = null;
    /**
     * Created once per manager, so every getBinder call returns this same Messenger's binder; its
     * handler runs on the looper of the thread that builds the manager.
     */
    private Messenger incomingMessenger = new Messenger(new IncomingHandler());
    /**
     * Each element is a map that the handler fills with exactly one package-to-Messenger entry,
     * which is why entrySet().iterator().next() yields that client's package or Messenger.
     * Registration keeps at most one element per package.
     */
    private List<Map<String, Messenger>> clients = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (TextUtils.equals(intent.getAction(), "fenvaro_music_ask_bind_eq_info")) {
                // The reply copies the incoming initiative flag, defaulting to true when it is
                // absent, and identifies this side by its package and the runtime class name of
                // the receiving context.
                boolean initiative = intent.getBooleanExtra("initiative",true);
                Intent bindIntent = new Intent("fenvaro_eq_ask_music_bind_eq_service");
                bindIntent.putExtra("component_pkg", context.getPackageName());
                bindIntent.putExtra("component_cls", context.getClass().getCanonicalName());
                bindIntent.putExtra("bind", true);
                bindIntent.putExtra("initiative", initiative);
                try {
                    context.sendBroadcast(bindIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(intent.getAction(), "fenvaro_music_ask_unbind_eq")) {
                // Only the first entry whose package matches the pck extra is removed; a missing
                // extra leaves the list unchanged.
                String clientPackage = intent.getStringExtra("pck");
                if (clientPackage != null) {
                    for (int i = 0; i < clients.size(); i++) {
                        Map<String, Messenger> map = clients.get(i);
                        String pck = map.entrySet().iterator().next().getKey();
                        if (TextUtils.equals(clientPackage, pck)) {
                            try {
                                clients.remove(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    public EqBindManager(Context context, EqListener listener) {
        this.context = context;
        this.listener = listener;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fenvaro_music_ask_bind_eq_info");
        intentFilter.addAction("fenvaro_music_ask_unbind_eq");
        // On Android O and later the exported flag is passed so that broadcasts sent by other apps
        // reach the receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Sends the same bind request as the receiver's reply, but with initiative false, naming the
     * package and class of the context passed here rather than the one held by the manager.
     */
    public void askBind(Context context) {
        Intent intent = new Intent("fenvaro_eq_ask_music_bind_eq_service");
        intent.putExtra("component_pkg", context.getPackageName());
        intent.putExtra("component_cls", context.getClass().getCanonicalName());
        intent.putExtra("bind", true);
        intent.putExtra("initiative", false);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent is ignored; every caller gets the binder of the single incoming Messenger.
     */
    public IBinder getBinder(Intent intent) {
        return incomingMessenger.getBinder();
    }

    /**
     * Call this at most once per manager, because unregistering a receiver that is no longer
     * registered throws IllegalArgumentException.
     */
    public void release() {
        clients.clear();
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void removeClient(Intent intent) {
        if (intent == null) return;
        // Matches on the intent's target package rather than a pck extra, and removes only the
        // first matching client.
        String clientPackage = intent.getPackage();
        if (clientPackage == null) return;
        for (int i = 0; i < clients.size(); i++) {
            Map<String, Messenger> map = clients.get(i);
            String pck = map.entrySet().iterator().next().getKey();
            if (TextUtils.equals(clientPackage, pck)) {
                try {
                    clients.remove(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // a client registers its reply messenger
            if (msg.what == 991) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String clientPackage = bundle.getString("pck");
                    Messenger messenger = msg.replyTo;
                    if(clientPackage != null && messenger != null){
                        // A package that is already registered has its Messenger replaced instead
                        // of gaining a second element, so a reconnecting client keeps one slot.
                        boolean isNew = true;
                        for(int i = 0;i<clients.size();i++){
                            Map<String,Messenger> map = clients.get(i);
                            if(map.containsKey(clientPackage)){
                                map.put(clientPackage, messenger);
                                isNew = false;
                                break;
                            }
                        }
                        if(isNew){
                            Map<String,Messenger> map = new HashMap<>();
                            map.put(clientPackage, messenger);
                            clients.add(map);
                        }
                    }
                    // This runs even when registration was skipped for a missing package or
                    // replyTo. An absent initiative key counts as true and calls onEqRequested;
                    // false calls onEqUnboundRequest.
                    boolean initiative = bundle.getBoolean("initiative",true);
                    if(initiative){
                        if (listener != null) {
                            listener.onEqRequested();
                        }
                    }else {
                        if (listener != null) {
                            listener.onEqUnboundRequest();
                        }
                    }
                }
            } else if (msg.what == 993) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // An absent isEqStatus key counts as true. In that case the listener is asked
                    // for the equalizer, and all clients are told with isEqStatus false and the
                    // sender's package, so a failed send to that same client triggers the unbind
                    // broadcast in notifyClients. False only reports enabled status to the
                    // listener.
                    boolean isEqStatus = bundle.getBoolean("isEqStatus", true);
                    String clientPackage = bundle.getString("pck");
                    int messageType = bundle.getInt("message_type",-1);
                    if (isEqStatus) {
                        if (listener != null) {
                            listener.onEqRequested();
                        }
                        notifyClients(false, clientPackage, messageType);
                    } else {
                        if (listener != null) {
                            listener.onEqStatusChanged(true, messageType);
                        }
                    }
                }
            } else if (msg.what == 995) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // Only a value equal to REFRESH_VB's, which is 0, reaches the listener; a
                    // missing key (-1) or any other number is ignored.
                    int masterType = bundle.getInt("bundle_key_master_type", -1);
                    if (listener != null && masterType != -1) {
                        if (masterType == MasterType.REFRESH_VB.getValue()) {
                            listener.onMasterTypeRefresh(MasterType.REFRESH_VB);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a message with what 992 to every client and returns true if at least one send
     * succeeded. A RemoteException marks that index for removal, and if the failed client is the
     * one named by clientPackage, a bind=false broadcast carrying that package and messageType
     * also goes out. With clientPackage null no key matches, since registered keys are never null.
     * Example: clients A, B and C with B and C failing give removeLists [1, 2], and removal leaves
     * only A.
     */
    public boolean notifyClients(boolean isEqStatus, String clientPackage, int messageType) {
        List<Integer> removeLists = new ArrayList<>();
        boolean hasSend = false;
        for (int i = 0; i < clients.size(); i++) {
            try{
                Map<String,Messenger> map = clients.get(i);
                Messenger messenger = map.entrySet().iterator().next().getValue();
                if (messenger != null) {
                    Message message = Message.obtain();
                    message.what = 992;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEqStatus", isEqStatus);
                    bundle.putInt("message_type", messageType);
                    if (clientPackage != null) {
                        bundle.putString("pck", clientPackage);
                    }
                    message.setData(bundle);
                    try {
                        messenger.send(message);
                        hasSend = true;
                    } catch (RemoteException e) {
                        if(TextUtils.equals(clientPackage,clients.get(i).entrySet().iterator().next().getKey())){
                            //删除已失效的label，启动发送广播
                            if(context != null){
                                Intent intent = new Intent("fenvaro_eq_ask_music_bind_eq_service");
                                intent.putExtra("component_pkg",context.getPackageName());
                                intent.putExtra("component_cls",context.getClass().getCanonicalName());
                                intent.putExtra("bind",false);
                                intent.putExtra("pck",clientPackage);
                                intent.putExtra("message_type", messageType);
                                try{
                                    context.sendBroadcast(intent);
                                }catch (Exception e2){
                                }
                            }
                        }
                        removeLists.add(i);
                    }
                }
            }catch (IndexOutOfBoundsException indexOutOfBoundsException){

            }
        }
        // remove from the highest index down so earlier removals do not shift later ones
        for (int k = removeLists.size() - 1; k >= 0; k--) {
            try{
                clients.remove(removeLists.get(k).intValue());
            }catch (Exception ex){

            }
        }
        return hasSend;
    }

    /**
     * Sends a bare message with what 994 and no data to every client, prunes the indexes whose
     * send threw RemoteException, and returns whether any send succeeded; an empty list returns
     * false.
     */
    public boolean sendRefresh(){
        boolean hasSend = false;
        List<Integer> removeLists = new ArrayList<>();
        for(int i = 0;i<clients.size();i++){
            Messenger messenger = clients.get(i).entrySet().iterator().next().getValue();
            if(messenger != null){
                Message message = Message.obtain();
                message.what = 994;
                try{
                    messenger.send(message);
                    hasSend = true;
                }catch (RemoteException e){
                    removeLists.add(i);
                    e.printStackTrace();
                }
            }
        }
        // remove from the highest index down so earlier removals do not shift later ones
        for (int k = removeLists.size() - 1; k >= 0; k--) {
            try {
                clients.remove(removeLists.get(k).intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasSend;
    }

    /**
     * When enabling, clients are notified first, and the local listener hears of it only if no
     * client received the message, for example when the list is empty. Disabling never reaches
     * clients and goes straight to the listener.
     */
    public void dispatchEqStatus(boolean enable, int messageType){
        if(enable){
            if(notifyClients(true,null, messageType)){
                return;
            }
            if(listener == null){
                return;
            }
            listener.onEqStatusChanged(true, messageType);
        }else{
            if(listener == null){
                return ;
            }
            listener.onEqStatusChanged(false, messageType);
        }
    }
}
