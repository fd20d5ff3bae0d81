/*
 * Orders files by absolute path, ignoring letter case by comparing upper-cased copies.
 */
package rox.smart.filemanager.utils;

import java.io.File;
import java.util.Comparator;

public class ROX_SortingArray implements Comparator<File>
{
    @Override
    public int compare(File lhs, File rhs)
    {

        return lhs.getAbsolutePath().toUpperCase().compareTo(rhs.getAbsolutePath().toUpperCase());
    }

}
