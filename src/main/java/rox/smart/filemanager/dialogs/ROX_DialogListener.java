package rox.smart.filemanager.dialogs;

public interface ROX_DialogListener {
    /**
     * optionId is the tapped option's view id. ROX_AddItem passes null for path.
     */
    void onOptionClick(int optionId, String path);
}
