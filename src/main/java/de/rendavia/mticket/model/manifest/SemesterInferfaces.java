package de.rendavia.mticket.model.manifest;

/** Fields that choose a semester type, and fields that follow that choice. */
public class SemesterInferfaces {
    private SemesterInferfaces() {
    }

    public interface SemesterTypeChangedListener {
        void onSemesterTypeChanged(String semesterType);
    }

    public interface SemesterTypeChangedProvider {
        String getSemesterType();
    }
}
