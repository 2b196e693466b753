// Stand-in for Google Play services Tasks: OnFailureListener (its one method is c).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void c(@NonNull Exception e);
}
