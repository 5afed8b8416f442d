/*
 * Walks a directory tree and hands each accepted file path to the subclass's visitFile. The
 * subclass's getResourcePaths lists a directory, and any path ending in "/" counts as a directory.
 * walkDir sorts each listing into a file set and a directory set, visits the files, then, if
 * recursive, calls walkDir on each subdirectory, so traversal is depth-first. The comparator must
 * be set before walkDir runs, because each listing builds new sets from it.
 */
package com.ibm.isccs.core.servlets;

import com.sterlingcommerce.ui.logging.SCUILoggerHelper;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public abstract class SCCSAbstractResourceVisitor {

	private final static Logger log = SCUILoggerHelper.getLogger(SCCSAbstractResourceVisitor.class.getName());
	
	private final static int DIRS_BUCKET = 1;

	private final static int FILES_BUCKET = 0;

	private boolean recursive = true;

	/**
	 * matches() must cover the whole path, so it accepts only paths with a single dot, in the
	 * ".xml" suffix. For example "a/b.xml" passes, while "a/b.v2.xml" and "x.d/b.xml" are skipped
	 * with a warning.
	 */
	private Pattern pattern = Pattern.compile("[^\\.]*\\.xml");

	protected Comparator comparator;

	abstract public Collection getResourcePaths(String baseDir);

	protected boolean isDir(String path) {
		return path.endsWith("/");
	}

	protected abstract void visitFile(String file);

	private void processDirs(Collection dirs) {
		for (Iterator iter = dirs.iterator(); iter.hasNext();) {
			String dir = (String) iter.next();
			walkDir(dir);
		}
	}

	protected void processFiles(Collection files) {
		String file = null;
		for (Iterator iter = files.iterator(); iter.hasNext();) {
			file = (String) iter.next();

			if (!acceptFile(file)) {
				log.warn("# skip mashupxml file=" + file);
				continue;
			}

			visitFile(file);
		}
	}

	

	private Collection[] getFilesDirs(Collection resourcePaths) {

		// Both buckets are TreeSets, so a path listed twice is visited once, and paths are handled
		// in sorted order.
		Collection[] buckets = createBuckets();

		for (Iterator iter = resourcePaths.iterator(); iter.hasNext();) {
			String path = (String) iter.next();
			if (isDir(path)) {
				if (log.isDebugEnabled())
					log.debug("#dir path=" + path);
				buckets[DIRS_BUCKET].add(path);
			} else {
				if (log.isDebugEnabled())
					log.debug("#file path=" + path);
				buckets[FILES_BUCKET].add(path);
			}
		}

		return buckets;
	}

	public void walkDir(String dirPath) {

		if (log.isDebugEnabled())
			log.debug("> dirPath=" + dirPath);

		Collection resourcePaths = getResourcePaths(dirPath);

		// A null listing ends this branch quietly, with no files visited and no subdirectories
		// walked.
		if (resourcePaths == null) {
			return;
		}

		Collection[] buckets = getFilesDirs(resourcePaths);

		// All files of a directory are visited before any of its subdirectories is entered.
		processFiles(buckets[FILES_BUCKET]);

		if (isRecursive()) {
			processDirs(buckets[DIRS_BUCKET]);
		}

	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	protected boolean acceptFile(String path) {
		if (pattern == null) {
			return true;
		}

		return pattern.matcher(path).matches();
	}

	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	protected Collection[] createBuckets() {
		
		Collection[] buckets = new Collection[2];
	
		for (int i = 0; i < buckets.length; i++) {
			if (comparator != null) {
				// The comparator must order every path in the listing, since TreeSet compares each
				// added path against the others.
				buckets[i] = new TreeSet(comparator);
			} else {
				buckets[i] = new TreeSet();
			}
		}
		return buckets;
	}


}
