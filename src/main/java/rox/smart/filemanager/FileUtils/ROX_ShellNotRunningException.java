package rox.smart.filemanager.FileUtils;

/**
 * Stands for a root shell that is not running. ROX_FileUtil2.renameFolder declares it and its
 * caller shows the message; no operation here goes through the root shell yet.
 */
public class ROX_ShellNotRunningException extends Exception {
}
