package app.browser.folderpicker;

import java.io.Serializable;

/**
 * What FolderPickerActivity offers, passed to it as the "config" extra: the folder it opens at,
 * whether it can create folders and under what name, and whether it can return one.
 */
public class FolderPickerOptions implements Serializable {

    final String newFolderName;
    final boolean createEnabled;
    final boolean selectEnabled;
    final String initialPath;

    private FolderPickerOptions(Builder builder) {
        newFolderName = builder.newFolderName;
        createEnabled = builder.createEnabled;
        selectEnabled = builder.selectEnabled;
        initialPath = builder.initialPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String newFolderName;
        private boolean createEnabled;
        private boolean selectEnabled;
        private String initialPath;

        private Builder() {
        }

        public Builder setNewFolderName(String newFolderName) {
            this.newFolderName = newFolderName;
            return this;
        }

        public Builder setCreateEnabled(boolean createEnabled) {
            this.createEnabled = createEnabled;
            return this;
        }

        public Builder setSelectEnabled(boolean selectEnabled) {
            this.selectEnabled = selectEnabled;
            return this;
        }

        public Builder setInitialPath(String initialPath) {
            this.initialPath = initialPath;
            return this;
        }

        public FolderPickerOptions build() {
            return new FolderPickerOptions(this);
        }
    }
}
