package de.rendavia.mticket.options.items;

import android.content.Context;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.helper.ResourceUtils;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopAuthType;

import java.util.List;

/**
 * One entry of an option screen, read from the option JSON: its type, text and info (string
 * resource names or plain text), an icon name, the licence and backend it needs, and the session
 * auth types it is shown for (all when absent).
 */
public abstract class BaseOptionItem {

    protected String type;
    protected String text;
    protected String info;
    protected String icon;
    protected String licence;
    protected String backend;
    protected List<String> authTypes;

    protected transient Context mContext;

    public void resolveTexts(Context context, BaseOptionFragment fragment) {
        mContext = context;
        if (text != null) {
            text = ResourceUtils.resolveStringOrCopy(context.getResources(), text).toString();
        }
        if (info != null) {
            info = ResourceUtils.resolveStringOrCopy(context.getResources(), info).toString();
        }
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getInfo() {
        return info;
    }

    public String getIcon() {
        return icon;
    }

    public String getRequiredBackend() {
        return backend;
    }

    public boolean getCheckboxState() {
        return false;
    }

    public boolean hasIconTint() {
        return true;
    }

    public boolean isVisible(MobileShopAuthType authType) {
        return authTypes == null || (authType != null && authTypes.contains(authType.name()));
    }

    public boolean isRequiredLicenceActive(Backend backend) {
        return licence == null || backend.hasLicense(licence);
    }

    public abstract void onAction(BaseOptionFragment fragment);
}
