/*
 * Declares local storage for LFK projects: reading, replacing and clearing the kept project list,
 * and saving or loading one project by id.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.file.mex;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;

import java.util.List;

public interface LfkManager {
    List<LfkProject> getLocalProjectList();
    void updateLocalProjectList(List<LfkProject> projects);
    void deleteAllLocalProjects();
    void saveProject(LfkProject projekt);
    LfkProject loadProjectById(Long id);
}
