/*
 * One event record, the element type of EventsResponseData.response; start, end and year are kept
 * as unparsed strings.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

public class EventsInfo implements Serializable{

	public int FixtureId;
	public int CompetitionId;
	public String CompetitionNation;
	public String CompetitionNationCode;
	public String CompetitionName;
	public String CompetitionType;
	public String FixtureTitle;
	public String FixtureStart;
	public String FixtureEnd;
	public String FixtureYear;

	
}
