package com.evernote.android.job;

/** Stand-in for the job library's JobCreator: builds the job for a tag, or null. */
public interface JobCreator {
    Job create(String tag);
}
