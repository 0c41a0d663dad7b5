/*
 * Keeps LFK projects on the device in two forms: each downloaded project as a file written and
 * read through FileManager, and a JSON list of all known projects under MEX_PROJECT_LIST in the
 * COLLECTION_MEX SharedPreferences. getLocalProjectList parses that list and sorts it.
 * updateLocalProjectList merges a server list into it, keeping the stored entry of any project
 * whose file exists under mex_data. saveProject writes the file and then swaps the matching list
 * entry, and loadProjectById tries the file first and falls back to the list entry. Every method
 * reads storage afresh, so the only state held is the context.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.file.mex;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.storage.info.SharedPrefsInformation;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.mex.LfkProjektJsonHandler;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LfkManagerImpl implements LfkManager {
    /**
     * Used both for the app's files directory and for the SharedPreferences, so every storage call
     * goes through it.
     */
    private Context context;

    /**
     * Instantiates a new LfkProject manager.
     *
     * @param context the context used for file and SharedPreferences access
     */
    public LfkManagerImpl(final Context context) {
        this.context = context;
    }

    private String getCryptographicKey() {
        String key = "Default";
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.hasLoginDataUnvalidated()) {
            key = loginManager.getPassword();
        }
        return key;
    }

    @Override
    public void deleteAllLocalProjects() {
        // Removes the project files before the list key; commit writes the preferences
        // synchronously, so the list is gone once the method returns.
        FileManager.getInstance().deleteMexData(context);
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SharedPrefsInformation.COLLECTION_MEX, Context.MODE_PRIVATE).edit();
        editor.remove(SharedPrefsInformation.MEX_PROJECT_LIST);
        editor.commit();
    }

    @Override
    public void saveProject(LfkProject projekt) {
        Out.i("SEMESTER", projekt.getSemester());
        // The file is written first. The list entry is then replaced only if a project with the
        // same id is already in the list, so a project the list does not know is stored as a file
        // but not added to the list.
        FileManager.getInstance().writeMexData(context, projekt);
        updateProjectInLocalProjectList(projekt);
    }

    private LfkProject loadDownloadedProject(Long id) {
        return FileManager.getInstance().readMexData(context, id);
    }

    /**
     * Loads the downloaded project for the given LFK ID, falling back to the
     * preview data stored in the SharedPreferences.
     *
     * @param id the lfk projekt id
     * @return restored project or null if not found
     */
    @Override
    public LfkProject loadProjectById(Long id) {
        LfkProject project = loadDownloadedProject(id);
        // With no downloaded file, this falls back to the preview entry from the stored list,
        // matched with equals so Long ids compare by value. It returns null when neither source
        // has the id.
        if (project == null) {
            for (LfkProject p : getLocalProjectList()) {
                if (p.getId().equals(id)) {
                    project = p;
                    break;
                }
            }
        }
        return project;
    }

    @Override
    public List<LfkProject> getLocalProjectList() {
        List<LfkProject> projectList = new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(SharedPrefsInformation.COLLECTION_MEX, Context.MODE_PRIVATE);
        // An empty default means nothing was stored yet, and that case yields an empty list.
        String pref = settings.getString(SharedPrefsInformation.MEX_PROJECT_LIST, "");
        if (pref != null && !pref.equals("")) {
            StringReader stringReader = new StringReader(pref);
            JsonReader jsonReader = new JsonReader(stringReader);
            LfkProjektJsonHandler mxProjectJsonHandler = new LfkProjektJsonHandler();
            // A parse failure is only printed, and the method then returns the empty list created
            // above.
            try {
                projectList = mxProjectJsonHandler.parseLfkProjectList(jsonReader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Sorting happens on every read, so the stored order does not matter to callers;
        // LfkProjectComparator sets the order.
        Collections.sort(projectList, new LfkProjectComparator());
        return projectList;
    }

    @Override
    public void updateLocalProjectList(List<LfkProject> serverProjectList) {
        // list loaded from WS replaces the local list, except for downloaded projects
        if (serverProjectList == null) return;
        // A null server list leaves the stored list untouched. When no project files exist, the
        // stored list simply becomes a copy of the server list.
        List<LfkProject> newList = new ArrayList<>();
        for (LfkProject p : serverProjectList) {
            newList.add(p);
        }
        Set<Long> localIds = getDownloadedProjectIds(); // list of all downloaded lfk projects
        // keep local data for downloaded projects, override preview data for other projects
        if (localIds.size() > 0) {
            List<LfkProject> oldList = getLocalProjectList(); // local saved data for all projects
            Map<Long, LfkProject> oldProjectsMap = new HashMap<>();
            for (LfkProject oldProject : oldList) {
                if (localIds.contains(oldProject.getId())) {
                    oldProjectsMap.put(oldProject.getId(), oldProject);
                }
            }
            newList = new ArrayList<>();
            for (LfkProject p : serverProjectList) {
                Long id = p.getId();
                if (oldProjectsMap.containsKey(id)) {
                    // keep local data for the downloaded project data
                    newList.add(oldProjectsMap.get(id));
                } else {
                    newList.add(p);
                }
            }
        }
        // The merged list is saved in server order, and reads re-sort it.
        saveLocalProjectList(newList);
    }

    private void saveLocalProjectList(final List<LfkProject> newList) {
        LfkProjektJsonHandler mxProjectJsonHandler = new LfkProjektJsonHandler();
        // This stays "[]" if serialization throws, so a failure stores an empty list instead of
        // partial JSON text.
        String json_string = "[]";
        // Only an initial capacity of 900 characters per project (15 * 60); for 10 projects the
        // buffer starts at 9000 characters and still grows if needed.
        StringWriter stringWriter = new StringWriter(newList.size() * 15 * 60);
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        try {
            mxProjectJsonHandler.serializeLfkProjectList(newList, jsonWriter);
            json_string = stringWriter.getBuffer().toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SharedPrefsInformation.COLLECTION_MEX, Context.MODE_PRIVATE).edit();
        editor.putString(SharedPrefsInformation.MEX_PROJECT_LIST, json_string);
        editor.commit();
    }

    /**
     * Derives IDs from the files FileManager writes as "mex_data/<id>.mexdata"; for example,
     * "42.mexdata" gives 42.
     */
    private Set<Long> getDownloadedProjectIds() {
        Set<Long> ids = new HashSet<>();
        // list() returns null when the directory is missing or unreadable, and that case counts as
        // no downloads.
        String[] files = new File(context.getFilesDir(), "mex_data").list();
        for (String s : files != null ? files : new String[0]) {
            if (s.endsWith(".mexdata")) {
                // Takes everything before the last dot. A stem that is not a number makes
                // Long.parseLong throw NumberFormatException, which is not caught here and reaches
                // the caller of updateLocalProjectList.
                String id = s.substring(0, s.lastIndexOf('.'));
                ids.add(Long.parseLong(id));
            }
        }
        return ids;
    }

    private void updateProjectInLocalProjectList(final LfkProject projekt) {
        List<LfkProject> localList = getLocalProjectList();
        // -1 marks "not found", and in that case nothing is saved.
        int index = -1;
        for (int i = 0; i < localList.size(); ++i) {
            if (localList.get(i).getId().equals(projekt.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // Replaces the entry in place and rewrites the whole list. The list was sorted when
            // read, so the stored order becomes the sorted order.
            localList.set(index, projekt);
            saveLocalProjectList(localList);
        }
    }

    /**
     * Orders by semester descending, because rhs is compared with lhs, then by institute and name
     * joined with a space, ascending and ignoring case. Example: with the same semester,
     * institutes "IT" and "bau" put "bau ..." first because case is ignored.
     */
    private class LfkProjectComparator implements Comparator<LfkProject> {
        @Override
        public int compare(LfkProject lhs, LfkProject rhs) {
            int cmp1 = rhs.getSemester().compareTo(lhs.getSemester());
            if (cmp1 != 0) return cmp1;
            String studiengang1 = lhs.getInstitut() + " " + lhs.getName();
            String studiengang2 = rhs.getInstitut() + " " + rhs.getName();
            return studiengang1.compareToIgnoreCase(studiengang2);
        }

    }
}
