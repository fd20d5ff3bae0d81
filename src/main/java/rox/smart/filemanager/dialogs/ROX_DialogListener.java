package rox.smart.filemanager.dialogs;

public interface ROX_DialogListener {
    /**
     * i is the tapped option's view id. ROX_AddItem passes null for str.
     */
    void onOptionClick(int i, String str);
}
