/*
 * Adds nothing to AndroidX FileProvider; it only provides a separate class name.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.file;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
