/*
 * log4j ObjectRenderer that turns an Entry into a multi-line debug string with its id,
 * description, creation date, private flag, up to 20 characters of content, and each tag's id and
 * name. A null argument renders as "[Entry]null", and any other non-Entry object as just
 * "[Entry]".
 */
package org.cydetix.pj.debug;

import java.util.Set;

import org.apache.log4j.or.ObjectRenderer;
import org.cydetix.pj.data.Entry;
import org.cydetix.pj.data.Tag;

public class EntryRenderer implements ObjectRenderer{

	public String doRender(Object entryObj) {
		StringBuilder outputBldr = new StringBuilder("[Entry]");
		if(entryObj == null){
			outputBldr.append(entryObj);
		}else if(entryObj instanceof Entry){
			Entry entryRender = (Entry)entryObj;
			outputBldr.append("\n\t id=").append(entryRender.getId());
			outputBldr.append(" Description").append(entryRender.getDescription());
			outputBldr.append(" createDate=").append(entryRender.getCreateDate());
			outputBldr.append(" Private").append(entryRender.getPrivateEntry());
			if(entryRender.getContent() != null){
				// Longer content is cut; e.g. 25 characters become the first 20 followed by "...
				// ".
				if(entryRender.getContent().length() > 20){
					outputBldr.append(entryRender.getContent().substring(0, 20)).append("... ");
				}else{
					outputBldr.append(entryRender.getContent());
				}
			}
			Set<Tag>tagSet = entryRender.getTags();
			if(tagSet != null){
				outputBldr.append("\n\t\tTag ct=").append(tagSet.size());
				for(Tag tag:tagSet){
					outputBldr.append("\n\t\t[Tag] id = ").append(tag.getId());
					outputBldr.append(" tag = ").append(tag.getTag_name());
				}
			}
		}
		
		return(outputBldr.toString());
	}

}
