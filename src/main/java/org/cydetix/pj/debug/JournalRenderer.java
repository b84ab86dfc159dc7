/*
 * log4j ObjectRenderer that renders a Journal as its id and title and an entry count. For each
 * entry it lists the same fields EntryRenderer prints, with content cut to 20 characters and the
 * tags listed beneath. A null argument renders as "[Journal] null", and other objects as just
 * "[Journal]".
 */
package org.cydetix.pj.debug;

import java.util.Set;

import org.apache.log4j.or.ObjectRenderer;
import org.cydetix.pj.data.Entry;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.data.Tag;

public class JournalRenderer implements ObjectRenderer{

	public String doRender(Object journalObject) {
		StringBuilder outputBldr = new StringBuilder("[Journal]");
		if(journalObject == null){
			outputBldr.append(" null");
		}else if(journalObject instanceof Journal){
			Journal journalObj = (Journal)journalObject;
			outputBldr.append("Journal id = ").append(journalObj.getId());
			outputBldr.append(" name = ").append(journalObj.getTitle());
			Set<Entry> entries = journalObj.getEntries();
			// The entry set is used without a null check, so the journal must return a non-null
			// set.
			outputBldr.append("\n\tEntry ct=").append(entries.size());
			for(Entry entryRender:entries){
				outputBldr.append("\n\t[Entry] id=").append(entryRender.getId());
				outputBldr.append(" Description").append(entryRender.getDescription());
				outputBldr.append(" createDate=").append(entryRender.getCreateDate());
				outputBldr.append(" Private").append(entryRender.getPrivateEntry());
				if(entryRender.getContent() != null){
					if(entryRender.getContent().length() > 20){
						outputBldr.append(entryRender.getContent().substring(0, 20)).append("... ");
					}else{
						outputBldr.append(entryRender.getContent());
					}
				}
				Set<Tag> tagSet = entryRender.getTags();
				// Tags, unlike entries, may be null; the tag block is then left out.
				if(tagSet != null){
					outputBldr.append("\n\t\tTag ct=").append(tagSet.size());
					for(Tag tag:tagSet){
						outputBldr.append("\n\t\t[Tag] id = ").append(tag.getId());
						outputBldr.append(" tag = ").append(tag.getTag_name());
					}
				}
			}
			
		}
		return(outputBldr.toString());
	}
}
