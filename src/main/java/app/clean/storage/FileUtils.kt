/*
 * Holds file-system helpers for recursive deletion, recursive size measurement and listing storage
 * volume paths. Both deleters clear children before the parent, since a non-empty directory cannot
 * be deleted. deleteDirectory stops at the first failure, while delete keeps going and only
 * reports it. deletePath picks the file or directory routine by what the path is.
 */
package app.clean.storage

import android.content.Context
import android.os.storage.StorageManager
import java.io.File
import java.lang.reflect.Method

object FileUtils {
    /**
     * Deletes the directory's contents and then the directory itself. It returns false if the path
     * is missing, not a directory or cannot be listed.
     */
    fun deleteDirectory(dirPath: String): Boolean {
        var tmpDirPath = dirPath
        if (!tmpDirPath.endsWith(File.separator)) tmpDirPath += File.separator
        val dirFile = File(tmpDirPath)
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return false
        }
        var flag = true
        // listFiles gives null when the directory cannot be read, and the method then returns
        // false with nothing deleted.
        val files: Array<File> = dirFile.listFiles() ?: return false
        for (i in files.indices) {
            if (files[i].isFile) {
                flag = deleteFile(files[i].absolutePath)
                // Stopping here leaves the remaining siblings and the directory itself in place.
                if (!flag) break
            } else {
                flag = deleteDirectory(files[i].absolutePath)
                if (!flag) break
            }
        }
        return if (!flag) false else dirFile.delete()
    }

    private fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        // A directory or missing path yields false, so only regular files are removed here.
        return if (file.isFile && file.exists()) {
            file.delete()
        } else false
    }

    fun sizeOf(file: File): Long {
        if (!file.exists()) {
            return 0
        }
        if (!file.isDirectory) {
            return file.length()
        }
        val fileList = file.list()
        var total: Long = 0
        if (fileList != null) {
            for (subPath in fileList) {
                // A directory that cannot be listed adds 0, as does a missing path.
                total += sizeOf(File(file, subPath))
            }
        }
        return total
    }

    /**
     * 获取内部存储的路径 与外部存储路径
     */
    fun getStoragePaths(context: Context): Array<String>? {
        //得到StorageManager
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            // getVolumePaths is reached by reflection because it is not in the public SDK; any
            // failure, including its absence, returns null.
            val getVolumePathsMethod: Method = StorageManager::class.java.getMethod("getVolumePaths")
            getVolumePathsMethod.setAccessible(true)
            return getVolumePathsMethod.invoke(storageManager) as Array<String>
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun delete(file: File): Boolean {
        // 如果是文件夹，递归调用本身
        // 不是文件夹，则直接删除
        // 删除本身，自底向上
        val files: Array<File>? = file.listFiles()
        if (files != null && files.isNotEmpty()) {
            var result = true
            for (f in files) {
                // A failed child does not end the loop, so as much as possible is removed.
                val res = if (f.isDirectory) delete(f) else f.delete()
                if (!res) {
                    result = false
                }
            }
            return if (file.delete()) result else false
        } else {
            return file.delete()
        }
    }

    fun deletePath(filePath: String): Boolean {
        val file = File(filePath)
        if (!file.exists()) {
            return false
        } else {
            return if (file.isFile) { // 是文件
                deleteFile(filePath)
            } else {
                // 是文件夹
                deleteDirectory(filePath)
            }
        }
    }
}
