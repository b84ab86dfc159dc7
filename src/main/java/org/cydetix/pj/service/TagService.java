/*
 * Converts between Tag objects, tag names and comma separated text, and looks tags up in the
 * database. Existing rows are reused and unknown names become new unsaved Tag objects. Each query
 * method opens its own PJService session and closes it in finally. getTagsByName and getTag turn
 * JDBC connection failures into DatabaseLockedException. parseTags splits input and resolves each
 * name through getTag, while the toNameSet overloads return names sorted by a TreeSet.
 */
package org.cydetix.pj.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.exception.JDBCConnectionException;
import org.cydetix.pj.data.Tag;
import org.cydetix.pj.service.exception.DatabaseLockedException;

public class TagService extends PJService {

	static Logger logger = Logger.getLogger(TagService.class);

	/**
	 * Joins the tag names into a comma separated string.
	 */
	public static String tagSetToString(Set<Tag> tags){
		// Appends "name, " for each tag, then trims and drops the final comma. For example, tags a
		// and b give "a, b, " then "a, b," then "a, b". A null or empty set gives an empty string,
		// and order follows the set's iterator.
		String ret = "";

		if( tags != null && tags.size() > 0)
		{
			StringBuilder sb = new StringBuilder();

			Iterator<Tag> itr = tags.iterator();

			while(itr.hasNext())
			{
				Tag tag = itr.next();
				sb.append(tag.getTag_name()).append(", ");
			}
			ret = sb.toString().trim();

			if( ret.length() > 0 && ret.lastIndexOf(",")==ret.length()-1)
				ret = ret.substring(0,ret.length()-1);
			ret = ret.trim();
		}

		return ret;
	}

	/**
	 * Creates a new Tag for every name without checking the database; a null set yields an empty
	 * set.
	 */
	public static Set<Tag> toTagSet(Set<String> tagNames) {
		Set<Tag> tags = new HashSet<Tag>();
		if (tagNames != null) {
			for (String tagName : tagNames) {
				tags.add(new Tag(tagName));
			}
		}
		return tags;
	}

	@SuppressWarnings("unchecked")
	public static HashSet<Tag> getTagsByName(Set<String> tagNames) throws DatabaseLockedException {

		HashSet<Tag> hst = new HashSet<Tag>();
		// tagNames must not be null, since size is called before any check.
		if (tagNames.size() < 1){
			// prevent the problem of returning ALL the tags in the system
			// if there were no tags passed.
			return hst;
		}

		Session sess = getSession();

		try {
			if (sess == null){
				logger.error("session returnd was NULL!!");
			}

			Query query = sess.createQuery("from Tag as tag where tag.tag_name in (:names)");
			query.setParameterList("names", tagNames);
			List<Tag> result = query.list();

			// Getting data set to add to current Tag list
			Iterator<Tag> itr = result.iterator();
			while(itr.hasNext())
			{
				hst.add(itr.next());
			}

			logger.debug(" Tags returned="+hst.size());
			// When fewer tags come back than were asked for, the found names are removed from the
			// caller's tagNames set and each remaining name becomes a new Tag. For example, asking
			// for {a, b, c} with only a stored returns stored a plus new b and c.
			if (hst.size() < tagNames.size()){
				for(Tag t: hst){
					tagNames.remove(t.getTag_name());
				}

				// hst is whats already in the DB, tagNames is what's left over that's not in the DB
				for(String t: tagNames){
					hst.add(new Tag(t));
				}
			}
		}catch (JDBCConnectionException e){
			throw new DatabaseLockedException();
		} finally {
			sess.close();
		}
		return hst;
	}

	/**
	 * Returns null, not an empty set, for null or empty input.
	 */
	public static Set<Tag> parseTags(String tagInput) {

		Set<Tag> tags = null;

		if(tagInput != null && tagInput.length() != 0)
		{
			tags = new HashSet<Tag>();
			// Commas and vertical bars both separate names, and consecutive separators give no
			// empty tokens; "a, b|c" yields a, b and c.
			StringTokenizer st = new StringTokenizer(tagInput, ",|");

			logger.debug("tag count="+st.countTokens());

			while(st.hasMoreTokens()){
				String tagName = st.nextToken().trim();
				logger.debug("tag: " + tagName);
				Tag tag = null;
				try {
					tag = TagService.getTag(tagName);
					if (logger.isDebugEnabled() && tag != null){
						logger.debug("Found existing tag id:" + tag.getId() + " name:" + tag.getTag_name());}
				} catch (DatabaseLockedException e) {
					// A locked database is only logged; the name then falls through to a new Tag,
					// so parsing doesn't fail on connection errors.
					logger.error(e);
				}
				if  (tag == null){
					tag = new Tag(tagName);
				}
				tags.add(tag);
			}
		}
		return tags;
	}

	public static Tag getTag(String tagName) throws DatabaseLockedException {

		Tag result = null;
		Session session = getSession();

		try {
			if (session == null){
				logger.error("session returnd was NULL!!");
			}

			Query query = session.createQuery("from Tag as tag where tag.tag_name = :name");
			query.setString("name", tagName);
			@SuppressWarnings("unchecked")
			List<Tag> tagList = query.list();

			if (tagList != null && tagList.size() > 0){
				result = tagList.get(0);
				logger.debug("tag=" + result.getId());
				// Evicted so the returned tag is detached before the session closes; only the
				// first match is used.
				session.evict(result);
			}

		}catch (JDBCConnectionException e){
			throw new DatabaseLockedException();
		} finally {
			session.close();
		}
		return result;
	}

	public static Set<String> toNameSet(Set<Tag> tags){

		// had to move to a Tree to get it to sort
		TreeSet<String> result = new TreeSet<String>();

		// Names come back in natural string order, and duplicate names collapse into one.
		for (Tag t: tags){
			result.add(t.getTag_name());
		}

		return result;
	}

	public static Set<String> toNameSet(List<Tag> tags){

		TreeSet<String> result = new TreeSet<String>();

		for (Tag t: tags){
			result.add(t.getTag_name());
		}

		return result;
	}


	@SuppressWarnings("unchecked")
	public static List<Tag> getAllTags() {

		Session sess = null;
		List<Tag> resultSet = new ArrayList<Tag>();

		try {
			sess = getSession();
			resultSet = sess.createQuery("from Tag as tag order by tag.tag_name").list();
		} catch (Exception e){
			// Any error is logged and the empty list is returned instead.
			logger.error("Error getting Tags", e);
		} finally {
			sess.close();
		}

		logger.debug("resultSet=" + resultSet);

		return resultSet;

	}


}
