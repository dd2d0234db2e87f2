/*
 * Replaces ARouter's ClassUtils lookup in Robolectric tests: it asks the test class loader for
 * every resource directory named after the package, walks each on disk, and turns every .class
 * file below it into a class name.
 */
package com.elretra.manager.commonmodule;

import android.content.Context;
import com.alibaba.android.arouter.utils.ClassUtils;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** ARouter finds its generated route classes in the app's dex files; on the host they are class files on the class path. */
@Implements(ClassUtils.class)
public class ShadowClassUtils {
    @Implementation
    protected static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> classNames = new HashSet<>();
        Enumeration<URL> dirs = ShadowClassUtils.class.getClassLoader().getResources(packageName.replace('.', '/'));
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            // Directories inside jars come back with a non-file protocol, cannot be walked as a
            // Path, and are skipped.
            if (!"file".equals(dir.getProtocol())) {
                continue;
            }
            Path root = Paths.get(URI.create(dir.toString()));
            try (Stream<Path> files = Files.walk(root)) {
                // Dropping the six characters of ".class" and swapping separators for dots turns
                // a/B.class under com.x into com.x.a.B; the walked root relativizes to an empty
                // name and is filtered out.
                files.map(file -> root.relativize(file).toString())
                        .filter(name -> name.endsWith(".class"))
                        .forEach(name -> classNames.add(packageName + '.'
                                + name.substring(0, name.length() - 6).replace(File.separatorChar, '.')));
            }
        }
        return classNames;
    }
}
