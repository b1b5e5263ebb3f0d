/*
 * Starts an asynchronous Google Tag Manager container load that prefers a fresh network copy and
 * falls back to the bundled raw resource. Once loading finishes, it hands the holder to
 * ContainerHolderSingleton.
 */
package com.veldavio.android.tagmanager;

import android.content.Context;

import com.veldavio.android.Constants;
import com.veldavio.android.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

public class TagManagerInit {

    public void init(final Context context) {
        // When no container ID is configured, nothing is loaded and no callback is registered.
        if (Constants.TAG_MANAGER_CONTAINER_ID != null) {

            final PendingResult<ContainerHolder> pending =
                    TagManager.getInstance(context.getApplicationContext()).loadContainerPreferFresh(Constants.TAG_MANAGER_CONTAINER_ID,
                            R.raw.gtm_pqrs3p_v39);
            pending.setResultCallback(new ResultCallback<ContainerHolder>() {
                @Override
                public void onResult(ContainerHolder containerHolder) {
                    ContainerHolderSingleton.setContainerHolder(context.getApplicationContext(), containerHolder);
                }
            });

        }
    }
}
