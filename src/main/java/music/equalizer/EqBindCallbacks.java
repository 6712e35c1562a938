/*
 * Declares the EqListener callbacks through which EqBindManager reports equalizer requests, status
 * changes, refresh types and unbind requests.
 */
package music.equalizer;

public abstract class EqBindCallbacks {

    public interface EqListener {
        void onEqRequested();

        /**
         * 均衡模式状态改变
         */
        void onEqStatusChanged(boolean enable, int messageType);

        void onMasterTypeRefresh(MasterType masterType);

        void onEqUnboundRequest();
    }

}
