package com.lordara.license.core;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Configuration panel.
 */
class LicenseSettingsPanel extends NavigablePanel {
	// Input fields and choices
	private ConfirmingInput licenseKeyField;
	private ConfirmingInput seatsField;
	private ConfirmingInput expiryField;
	private ConfirmingInput ownerField;
	private PromptCombo typeChoice;
	private PromptCombo dayChoice;
	private PromptCombo monthChoice;
	private PromptCombo yearChoice;
	private PromptCombo seatChoice;
	
	// EditableLists
	private EditableList featureList;
	private EditableList moduleList;
	private EditableList addonList;
	
	// PromptCombos
	private PromptCombo startDateChoice;
	private PromptCombo endDateChoice;
	
	/**
	 * Builds every input and fills the choice lists. Only the type, start-date and end-date
	 * choices get this panel as listener, so handleInput sees events from those three alone.
	 * config and snapshot are still null when this runs and must be set before loadSettings or
	 * goBack is called.
	 */
	protected LicenseSettingsPanel() {
		super(decode(3641,LicenseSettingsPanel.encodedStrings[168],1229));

		
		String _licenseKey = decode(8849,LicenseSettingsPanel.encodedStrings[785],1032); 
		licenseKeyField = new ConfirmingInput(_licenseKey,decode(-10700,LicenseSettingsPanel.encodedStrings[32],1049));
		
		String _seats = decode(5433,LicenseSettingsPanel.encodedStrings[785]-1,538);
		seatsField = new ConfirmingInput(_seats,decode(-10700,80,439));
		
		String _expiry = decode(141,LicenseSettingsPanel.encodedStrings[841]-1,411);
		expiryField = new ConfirmingInput(_expiry,decode(-10700,LicenseSettingsPanel.encodedStrings[109],854));
		
		String _owner = decode(3641,LicenseSettingsPanel.encodedStrings[33],-LicenseSettingsPanel.encodedStrings[624]);
		ownerField = new ConfirmingInput(_owner,decode(-10700,LicenseSettingsPanel.encodedStrings[531]-1,(LicenseSettingsPanel.encodedStrings[531]-1) | 0x2e2));
		
		String _type = decode(- 1 + LicenseSettingsPanel.encodedStrings[531],LicenseSettingsPanel.encodedStrings[785],326);
		String _typePrompt = decode(-10700,LicenseSettingsPanel.encodedStrings[1212],offset+1);
		typeChoice = new PromptCombo(_type, _typePrompt);
		typeChoice.addList(decode(7781,LicenseSettingsPanel.encodedStrings[113],972));
		typeChoice.addList(decode(7281,LicenseSettingsPanel.encodedStrings[184],407));
		typeChoice.addListWithPrompt(decode(924,LicenseSettingsPanel.encodedStrings[107],LicenseSettingsPanel.encodedStrings[434]),decode(-10700,LicenseSettingsPanel.encodedStrings[188],LicenseSettingsPanel.encodedStrings[305]));
		typeChoice.addListWithPrompt(decode(924,LicenseSettingsPanel.encodedStrings[107],-LicenseSettingsPanel.encodedStrings[531]),decode(-10700,LicenseSettingsPanel.encodedStrings[188],993));
		typeChoice.addListWithPrompt(decode(924,LicenseSettingsPanel.encodedStrings[107],LicenseSettingsPanel.encodedStrings[1070]+1),decode(-10700,LicenseSettingsPanel.encodedStrings[188],1181));
		typeChoice.addListWithPrompt(decode(- 1 + LicenseSettingsPanel.encodedStrings[531],LicenseSettingsPanel.encodedStrings[609],726),decode(-10700,LicenseSettingsPanel.encodedStrings[785],LicenseSettingsPanel.encodedStrings[785] | 0x410));
		typeChoice.allowEmpty = true;
		String _typeCancelItem = decode(5429,-1 + LicenseSettingsPanel.encodedStrings[609],614);
		typeChoice.addList(_typeCancelItem);
		typeChoice.cancelItem = _typeCancelItem;
		
		String _day = decode(LicenseSettingsPanel.encodedStrings[60],LicenseSettingsPanel.encodedStrings[1212]+1,587);
		String _dayPrompt = decode(-10700,LicenseSettingsPanel.encodedStrings[1212]+1,559);
		dayChoice = new PromptCombo(_day,_dayPrompt);
		
		String _month = decode(3893,LicenseSettingsPanel.encodedStrings[629],150);
		String _monthPrompt = decode(-10700,LicenseSettingsPanel.encodedStrings[841],916);
		monthChoice = new PromptCombo(_month,_monthPrompt);
		
		String _year = decode(-10732,-1 + LicenseSettingsPanel.encodedStrings[261],1153);
		String _yearPrompt = decode(-10700,LicenseSettingsPanel.encodedStrings[131],620);
		yearChoice = new PromptCombo(_year,_yearPrompt);
		
		String _seat = decode(-10732,-1 + LicenseSettingsPanel.encodedStrings[261],641);
		String _seatPrompt = decode(-10700,LicenseSettingsPanel.encodedStrings[131],1208);
		seatChoice = new PromptCombo(_seat,_seatPrompt);

		// add defaults
		addDefaultItems(dayChoice);
		addDefaultItems(monthChoice);
		addDefaultItems(yearChoice);
		addDefaultItems(seatChoice);
		
		String _moduleListTitle = decode(3652,-1 + LicenseSettingsPanel.encodedStrings[261],276);
		moduleList = new EditableList(_moduleListTitle,decode(-10700,-1 + LicenseSettingsPanel.encodedStrings[261],offset|0x142));
		
		String _featureListTitle = decode(3652,LicenseSettingsPanel.encodedStrings[137],488);
		featureList = new EditableList(_featureListTitle,decode(-10700,LicenseSettingsPanel.encodedStrings[95],343));
		
		String _addonListTitle = decode(3652,LicenseSettingsPanel.encodedStrings[137],1008);
		addonList = new EditableList(_addonListTitle,decode(-10700,LicenseSettingsPanel.encodedStrings[95],LicenseSettingsPanel.encodedStrings[629]));
		
		KSDateFormat dateFormat = new KSDateFormat(decode(-10788,LicenseSettingsPanel.encodedStrings[107],242));
		Calendar daysGone = Calendar.getInstance();
		Calendar daysLater = Calendar.getInstance();
		
		// Despite its name, daysLater holds the date seven days before now. It labels the second
		// start-date item.
		daysLater.add(Calendar.DAY_OF_YEAR, -7);
		
		String _startPrompt = decode(3893,LicenseSettingsPanel.encodedStrings[1212]+1,LicenseSettingsPanel.encodedStrings[251]);
		String _startDateChoice = decode(-10700,-1 + LicenseSettingsPanel.encodedStrings[261],214);
		startDateChoice = new PromptCombo(_startPrompt,_startDateChoice);
		
		String _dateTodayTemp = decode(- 1 + LicenseSettingsPanel.encodedStrings[1113],LicenseSettingsPanel.encodedStrings[609],LicenseSettingsPanel.encodedStrings[126]);
		// The labels are fixed when the panel is built. goBack reads the clock again, so the
		// stored date can differ from the label if the panel stays open past midnight.
		String daysGone_str = dateFormat.format(daysGone.getTime());
		_dateTodayTemp += daysGone_str;
		_dateTodayTemp += decode(-10708,LicenseSettingsPanel.encodedStrings[298]+1,LicenseSettingsPanel.encodedStrings[850]);
		startDateChoice.addList(_dateTodayTemp);
		
		_dateTodayTemp = decode(-10716,-1 + LicenseSettingsPanel.encodedStrings[609],LicenseSettingsPanel.encodedStrings[36]);
		String daysLater_str = dateFormat.format(daysLater.getTime());
		_dateTodayTemp += daysLater_str;
		_dateTodayTemp += decode(-10708,LicenseSettingsPanel.encodedStrings[298]+1,LicenseSettingsPanel.encodedStrings[850]);
		startDateChoice.addList(_dateTodayTemp);	
		
		String _promptItem = decode(3220,LicenseSettingsPanel.encodedStrings[121],980);
		startDateChoice.addListWithPrompt(_promptItem,decode(-10700,LicenseSettingsPanel.encodedStrings[1212], (LicenseSettingsPanel.encodedStrings[1212] | 0xA3)));
		
		String _cancelItem = decode(5429,-1 + LicenseSettingsPanel.encodedStrings[609],614);
		startDateChoice.addList(_cancelItem);
		startDateChoice.cancelItem = _cancelItem;
		startDateChoice.allowEmpty = true;
		
		
		String _endPrompt = decode(3893,LicenseSettingsPanel.encodedStrings[137],304);
		String _endDateChoice = decode(-10700,-1 + LicenseSettingsPanel.encodedStrings[261],944);
		endDateChoice = new PromptCombo(_endPrompt,_endDateChoice);
		
		// daysGone is advanced in place, so item i shows today plus i years, for example 1 to 5
		// years ahead. The today label above must be formatted before this loop changes daysGone.
		for (int i=1;i<=5;i++) {
			daysGone.add(Calendar.YEAR, 1);
			
			String _dateChoiceString = (i)+decode(9489,LicenseSettingsPanel.encodedStrings[39],1030);
			daysGone_str = dateFormat.format(daysGone.getTime());
			_dateChoiceString += daysGone_str;
			_dateChoiceString += decode(-10708,LicenseSettingsPanel.encodedStrings[298]+1,LicenseSettingsPanel.encodedStrings[850]);
			endDateChoice.addList(_dateChoiceString);
		}
		
		_promptItem = decode(3220,LicenseSettingsPanel.encodedStrings[121],980);
		endDateChoice.addListWithPrompt(_promptItem,decode(-10700,LicenseSettingsPanel.encodedStrings[1212], (LicenseSettingsPanel.encodedStrings[1212] | 0xA3)));
		
		_cancelItem = decode(5429,-1 + LicenseSettingsPanel.encodedStrings[609],614);
		endDateChoice.addList(_cancelItem);
		endDateChoice.cancelItem = _cancelItem;
		endDateChoice.allowEmpty = true;
		
		this.addComponent(licenseKeyField);
		this.addComponent(seatsField);
		this.addComponent(expiryField);
		this.addComponent(ownerField);
		this.addComponent(typeChoice);
		this.addComponent(dayChoice);
		this.addComponent(monthChoice);
		this.addComponent(yearChoice);
		this.addComponent(seatChoice);
		this.addComponent(moduleList);
		this.addComponent(featureList);
		this.addComponent(addonList);
		this.addComponent(startDateChoice);
		this.addComponent(endDateChoice);
		
		// Only these three choices need checking or follow-up on selection. The day, month, year
		// and seat choices and the text fields are read only in goBack.
		typeChoice.addActionListener(this);
		startDateChoice.addActionListener(this);
		endDateChoice.addActionListener(this);
	}

	// Decodes a string from encodedStrings; each character is derived from the previous one.
	private static String decode(int i, int n, int val1)
	{
		short[] temp = encodedStrings;
		// The first character is -10667 - i, and each later one is the previous value minus the
		// next table entry plus 42, truncated to 16 bits by the char cast.
		int checksum = -10667 - i;
		// n must be at most 113. A length of 0 fails when result[0] is written, and a negative
		// length fails when the array is created.
		int length = 114 - n;
		int j = val1 + 4; // index before the first entry used
		// Reads table entries val1+5 through val1+length+3. For example, n = 110 gives length 4
		// and reads entries val1+5 to val1+7, so val1 plus the length must stay inside
		// encodedStrings.
		char[] result = new char[length];
		int count = 0;
		if (temp == null) {
			checksum = checksum - j + 42;
			count = 0;
		}
		while (true) {
			int next = count + 1;
			result[count] = (char) checksum;
			if (next == length) {
				return new String(result);
			}
			j++;
			checksum = checksum - temp[j] + 42;
			count = next;
		}
	}
	/**
	 * Adds three items and then a cancel item to a day, month, year or seat choice. loadSettings
	 * and goBack treat item index v+1 as stored value v, so inserting items here changes how every
	 * saved value is read.
	 */
	static private void addDefaultItems(PromptCombo aCombo) {
		String defItem = decode(10709,LicenseSettingsPanel.encodedStrings[265],556);
		aCombo.addList(defItem);
		aCombo.addList(decode(10648,LicenseSettingsPanel.encodedStrings[113]+1,731));
		aCombo.addList(decode(3652,LicenseSettingsPanel.encodedStrings[265],611));
		defItem = decode(5429,-1 + LicenseSettingsPanel.encodedStrings[609],614);
		aCombo.addList(defItem);
		aCombo.cancelItem = defItem;
	}
	
	@Override
	final public void handleInput(ActionEvent e) {
		Object source = e.getSource();
		
		// When a manual-date item is chosen, the typed text is parsed. On failure the selection is
		// reset to -1, so goBack clears the date instead of storing one it cannot parse.
		if (source.equals(typeChoice)) {
			// nothing to validate
		} else if (source.equals(startDateChoice)) {
			String selected = startDateChoice.getSelected();
			if (selected != null && selected.equals(decode(3220,LicenseSettingsPanel.encodedStrings[121],980))) {
				String dateString = e.getInput();
				KSDateFormat dateFormat = new KSDateFormat(decode(-10788,LicenseSettingsPanel.encodedStrings[113]+1,1196));
				try {
					dateFormat.parse(dateString);
				} catch (Exception ex) {
					// Bad date.
					String text = decode(3792,LicenseSettingsPanel.encodedStrings[104],669);
					// A failing println is rethrown unchecked and carries only the text of the
					// original exception.
					try { ConsoleIo.writer.println(text); } catch(Exception exc) {
						exc.printStackTrace();
						throw new RuntimeException(exc.toString());
					}
					ConsoleIo.printAndWait(null);
					// Clearing the selection makes goBack store a null release date for this
					// choice.
					startDateChoice.setSelected(-1);
				}
			}
		} else if (source.equals(endDateChoice)) {
			// Mirrors the start-date branch for the end date.
			String selected = endDateChoice.getSelected();
			if (selected != null && selected.equals(decode(3220,LicenseSettingsPanel.encodedStrings[121],980))) {
				String dateString = e.getInput();
				KSDateFormat dateFormat = new KSDateFormat(decode(-10788,LicenseSettingsPanel.encodedStrings[113]+1,1196));
				try {
					dateFormat.parse(dateString);
				} catch (Exception ex) {
					// Bad date.
					String text = decode(3792,LicenseSettingsPanel.encodedStrings[104],669);
					try { ConsoleIo.writer.println(text); } catch(Exception exc) {
						exc.printStackTrace();
						throw new RuntimeException(exc.toString());
					}
					ConsoleIo.printAndWait(null);
					// Clearing the selection makes goBack store a null update date for this
					// choice.
					endDateChoice.setSelected(-1);
				}
			}
		}
	}
	@Override
	final public void returnToRoot(ConsoleSystem cs) {
		// Only prints a message and waits. It does not call the superclass, so this panel's own
		// method performs no navigation.
		String text = decode(- 1 + LicenseSettingsPanel.encodedStrings[1113],LicenseSettingsPanel.encodedStrings[261],1109);
		try { ConsoleIo.writer.println(text); } catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
		ConsoleIo.printAndWait(null);
	}
	
	/**
	 * Copies config into the inputs. It needs config to be non-null and is the inverse of the
	 * mapping in goBack.
	 */
	final void loadSettings() {
		licenseKeyField.setInput(config.getUser());
		seatsField.setInput(config.getCompany());
		expiryField.setInput(config.getRegion());
		ownerField.setInput(config.getContact());
		
		String _versionAsString = config.getVersion();
		
		if (_versionAsString != null) {
			// Exact matches are tested before prefixes, and the first matching prefix wins.
			// Reordering these tests can change which type index a stored version maps to.
			if (_versionAsString.equals(decode(-10778,LicenseSettingsPanel.encodedStrings[265],851))) {
				typeChoice.setSelected(1);
			} else if (_versionAsString.equals(decode(-10768,LicenseSettingsPanel.encodedStrings[113],LicenseSettingsPanel.encodedStrings[452]+1))) {
				typeChoice.setSelected(2);
			} else if (_versionAsString.startsWith(decode(-10771,LicenseSettingsPanel.encodedStrings[184],offset&0x3f7))) {
				typeChoice.setSelected(3);
				// Whatever follows the matched prefix is kept as the answer for that prompt item.
				// goBack puts the prefix back in front of it when saving.
				typeChoice.answers.put(decode(924,LicenseSettingsPanel.encodedStrings[107],LicenseSettingsPanel.encodedStrings[434]),_versionAsString.substring(decode(-10771,LicenseSettingsPanel.encodedStrings[184],offset&0x3f7).length()));
			} else if (_versionAsString.startsWith(decode(-10767,LicenseSettingsPanel.encodedStrings[265],147))) {
				typeChoice.setSelected(4);
				typeChoice.answers.put(decode(924,LicenseSettingsPanel.encodedStrings[107],-LicenseSettingsPanel.encodedStrings[531]),_versionAsString.substring(decode(-10767,LicenseSettingsPanel.encodedStrings[265],147).length()));
			} else if (_versionAsString.startsWith(decode(-10776,LicenseSettingsPanel.encodedStrings[609],1203))) {
				typeChoice.setSelected(5);
				typeChoice.answers.put(decode(924,LicenseSettingsPanel.encodedStrings[107],LicenseSettingsPanel.encodedStrings[1070]+1),_versionAsString.substring(decode(-10776,LicenseSettingsPanel.encodedStrings[609],1203).length()));
			}  else if (_versionAsString.startsWith(decode(-10779,LicenseSettingsPanel.encodedStrings[184],-LicenseSettingsPanel.encodedStrings[620]))) {
				typeChoice.setSelected(6);
				typeChoice.answers.put(decode(- 1 + LicenseSettingsPanel.encodedStrings[531],LicenseSettingsPanel.encodedStrings[609],726),_versionAsString.substring(decode(-10779,LicenseSettingsPanel.encodedStrings[184],-LicenseSettingsPanel.encodedStrings[620]).length()));
			}
		}
		// A stored -1 means unset and leaves the choice untouched. Any other value v selects item
		// v+1.
		if (config.getType() != -1) { dayChoice.setSelected(config.getType()+1); }
		if (config.getLevel() !=-1) { monthChoice.setSelected(config.getLevel()+1); }
		if (config.getStatus() !=-1) { yearChoice.setSelected(config.getStatus()+1); }
		if (config.getVariant() !=-1) { seatChoice.setSelected(config.getVariant()+1); }
		// A null list leaves the editable list as it is rather than emptying it.
		if (config.getFeatures() != null) { moduleList.setItems(config.getFeatures()); }
		if (config.getTags() != null) { featureList.setItems(config.getTags()); }
		if (config.getDomains() != null) { addonList.setItems(config.getDomains()); }
		if (config.getReleaseDate() != null) {
			KSDateFormat dateFormat = new KSDateFormat(decode(-10788,LicenseSettingsPanel.encodedStrings[113]+1,1196));
			// A stored date is always shown through the manual-entry item, never through one of
			// the preset items.
			startDateChoice.setSelected(decode(3220,LicenseSettingsPanel.encodedStrings[121],980));
			startDateChoice.answers.put(decode(3220,LicenseSettingsPanel.encodedStrings[121],980),dateFormat.format(config.getReleaseDate()));
		}
		if (config.getUpdateDate() != null) {
			KSDateFormat dateFormat = new KSDateFormat(decode(-10788,LicenseSettingsPanel.encodedStrings[113]+1,1196));
			endDateChoice.setSelected(decode(3220,LicenseSettingsPanel.encodedStrings[121],980));
			endDateChoice.answers.put(decode(3220,LicenseSettingsPanel.encodedStrings[121],980),dateFormat.format(config.getUpdateDate()));
		}
	}
	/**
	 * Writes every input back into config, asks for confirmation only if the result differs from
	 * snapshot, and always navigates back at the end.
	 */
	@Override
	final public void goBack(ConsoleSystem cs) {
		String type = null;
		
		config.setUser(licenseKeyField.getInput());
		config.setCompany(seatsField.getInput());
		config.setRegion(expiryField.getInput());
		config.setContact(ownerField.getInput());
		
		// Reverses loadSettings. Plain items map to fixed strings, and prompt items become their
		// prefix followed by the stored answer. No selection, or an unmatched one, stores a null
		// version.
		String choiceString = typeChoice.getSelected();
		if (choiceString != null) {
			if (choiceString.equals(decode(7781,LicenseSettingsPanel.encodedStrings[113],972))) {
				type = decode(-10778,LicenseSettingsPanel.encodedStrings[265],851);
			} else if (choiceString.equals(decode(7281,LicenseSettingsPanel.encodedStrings[184],407))) {
				type = decode(-10768,LicenseSettingsPanel.encodedStrings[113],LicenseSettingsPanel.encodedStrings[452]+1);
			} else if (choiceString.equals(decode(924,LicenseSettingsPanel.encodedStrings[107],LicenseSettingsPanel.encodedStrings[434]))) {
				String answer = typeChoice.getSelected();
				type = decode(-10771,LicenseSettingsPanel.encodedStrings[184],offset&0x3f7)+(answer != null ? (String)typeChoice.answers.get(answer) : null);
			} else if (choiceString.equals(decode(924,LicenseSettingsPanel.encodedStrings[107],-LicenseSettingsPanel.encodedStrings[531]))) {
				String answer = typeChoice.getSelected();
				type = decode(-10767,LicenseSettingsPanel.encodedStrings[265],147)+(answer != null ? (String)typeChoice.answers.get(answer) : null);
			} else if (choiceString.equals(decode(924,LicenseSettingsPanel.encodedStrings[107],LicenseSettingsPanel.encodedStrings[1070]+1))) {
				String answer = typeChoice.getSelected();
				type = decode(-10776,LicenseSettingsPanel.encodedStrings[609],1203)+(answer != null ? (String)typeChoice.answers.get(answer) : null);
			} else if (choiceString.equals(decode(- 1 + LicenseSettingsPanel.encodedStrings[531],LicenseSettingsPanel.encodedStrings[609],726))) {
				String answer = typeChoice.getSelected();
				type = decode(-10779,LicenseSettingsPanel.encodedStrings[184],-LicenseSettingsPanel.encodedStrings[620])+(answer != null ? (String)typeChoice.answers.get(answer) : null);
			}
		}
		config.setVersion(type);
		
		// Item index i is stored as i-1, and no selection is stored as -1. This matches the v+1
		// used in loadSettings.
		if (dayChoice.getSelectedIndex() != -1) { config.setType(dayChoice.getSelectedIndex()-1); } else { config.setType(-1); }
		if (monthChoice.getSelectedIndex() != -1) { config.setLevel(monthChoice.getSelectedIndex()-1); } else { config.setLevel(-1); }
		if (yearChoice.getSelectedIndex() != -1) { config.setStatus(yearChoice.getSelectedIndex()-1); } else { config.setStatus(-1); }
		if (seatChoice.getSelectedIndex() != -1) { config.setVariant(seatChoice.getSelectedIndex()-1); } else { config.setVariant(-1); }
		
		// An empty list clears the stored value instead of saving an empty one.
		if (moduleList.items.size() > 0) {
			config.setFeatures((ArrayList<String>)moduleList.items);
		} else {
			config.clearFeatures();
		}
		if (featureList.items.size() > 0) {
			config.setTags((ArrayList<String>)featureList.items);
		} else {
			config.clearTags();
		}
		if (addonList.items.size() > 0) {
			config.setDomains((ArrayList<String>)addonList.items);
		} else {
			config.clearDomains();
		}
		
		// Set start date.
		if (startDateChoice.getSelectedIndex() != -1) {
			String selected = startDateChoice.getSelected();
			Calendar cal = Calendar.getInstance();
			// The release date is taken from the clock at save time, not from the label text built
			// in the constructor.
			if (selected != null && selected.startsWith(decode(- 1 + LicenseSettingsPanel.encodedStrings[1113],LicenseSettingsPanel.encodedStrings[184],583))) {
				// Use today
				config.setReleaseDate(cal.getTime());
			} else if (selected != null && selected.startsWith(decode(-10716,LicenseSettingsPanel.encodedStrings[609],offset - 4))) {
				cal.add(Calendar.DAY_OF_YEAR, -7);
				config.setReleaseDate(cal.getTime());
			} else if (selected != null && selected.startsWith(decode(3220,LicenseSettingsPanel.encodedStrings[265],LicenseSettingsPanel.encodedStrings[265] & 0x18))) {
				String answer = startDateChoice.getSelected();
				String dateAnswer = null;
				if (answer != null)
					dateAnswer = (String)startDateChoice.answers.get(answer);
				
				KSDateFormat dateFormat = new KSDateFormat(decode(-10788,LicenseSettingsPanel.encodedStrings[113]+1,1196));
				try {
					// A parse failure only prints a trace and leaves the previous release date in
					// config.
					Date releaseDate = dateFormat.parse(dateAnswer);
					config.setReleaseDate(releaseDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// clear the release date
			config.setReleaseDate((Date)null);
		}
		if (endDateChoice.getSelectedIndex() != -1) {
            // Indexes 1 to 5 are taken as years added to now, and 6 as the manually entered date.
            // Any other selected index leaves the update date unchanged.
            int numYearsReg=endDateChoice.getSelectedIndex();
            if (numYearsReg > 0 && numYearsReg <= 5) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, numYearsReg);
                config.setUpdateDate(cal.getTime());
            } else if (numYearsReg == 6) {
                // Enter date manually
                String endDateAnswer = null;
                String answer = endDateChoice.getSelected();
                if (answer != null)
                	endDateAnswer = (String)endDateChoice.answers.get(answer);
                
                KSDateFormat dateFormat = new KSDateFormat(decode(-10788,LicenseSettingsPanel.encodedStrings[113]+1,1196));
                try {
					// A parse failure only prints a trace and leaves the previous update date in
					// config.
					Date updateDate = dateFormat.parse(endDateAnswer);
					config.setUpdateDate(updateDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
		} else {
			config.setUpdateDate((Date)null);
		}
		
		// The snapshot is updated only when the change is confirmed. Either way config keeps the
		// edits and navigation continues.
		if (!this.snapshot.equals(this.config)) {
			if (ConsoleIo.confirm(decode(3792,LicenseSettingsPanel.encodedStrings[121],LicenseSettingsPanel.encodedStrings[850])))
			{
				this.snapshot.copyFrom(this.config);
				// print the stored settings
				String text = this.snapshot.toString();
				try { ConsoleIo.writer.println(text); } catch(Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e.toString());
				}
				ConsoleIo.printAndWait(null);
			}
		}
		
		// Runs whether or not the change was confirmed.
		super.goBack(cs);
	}	
	
	private int selection = -1;
	
	LicenseInfo snapshot = null;
	LicenseInfo config = null;
	
	private static final short[] encodedStrings = {
		123,87,-6,42,2766,195,1422,-15838, //000-007
        21389,-21,-21242,14550,-3878,474,182,3978, // 008-015
        -3934,10402,598,-21490,15726,-1163,63,-14466, // 016-023
        -36,63,31,45,47,42,45,23, // 024-031
        57,97,-10,39,40,40,37,111, // 032-039
        3714,-14410,20394,-6418,-13858,14175,426,-14458, // 040-047 
        14550,-102,-14330,2766,1379,5890,-21490,21389, // 048-055
        -21,-21242,14550,-3878,29,15740,5890,-21498, // 056-063
        -38,121,14607,-14514,14533,3978,-7433,4757, // 064-071
        59,-798,-14816,3978,1075,-19418,14389,2891, // 072-079
        930,-18042,14410,133,-3482,8907,1190,-20937, // 080-087
        29,13360,6506,-8782,-10902,9,27,49, // 088-095
        18167,-18042,14533,3978,-7450,8907,14,-19744, // 096-103
        56,-27,23,104,59,51,-25,30, // 104-111
        44,105,-17,37,47,31,57,44, // 112-119
        37,100,4,25,28,41,35,63, // 120-127
        27,49,53,92,-33,64,27,49, // 128-135
        53,91,-33,135,10978,4986,5334,-4078, // 136-143
        -2530,-14438,29,25,72,40,-48,132, //144-151
        45,18,105,-3934,10402,598,-82,-7411, // 152-159 
        1967,-1726,-14078,-17,37,45,44,34, // 160-167
        103,-30,63,31,45,47,42,45, // 168-175
        23,57,97,-20,49,25,59,35, // 176-183
        109,35,36,45,98,14175,426,-14458, // 184-191
        14550,-102,29,18652,-4046,1634,-318,-15698, // 192-199
        17826,1546,-4738,-14466,19569,-5006,-3485,8942, // 200-207
        -19810,14158,6902,-2850,-18042,16170,-3987,-1122, // 208-215
        8907,14,-19744,29,14564,-14466,14382,-3138, // 216-223
        3418,-14494,18638,-4046,1634,-318,-15698,14634, // 224-231
        -3934,10402,598,-21490,15726,-1163,63,98, // 232-239
        -14514,16170,-3987,-1122,8907,14,-19744,42, // 240-247
        42,42,117,11,42,73,-12,42, // 248-255
        29,-33,42,42,42,86,42,19, // 256-263
        42,110,10805,4962,-1077,3850,-18330,14533, // 264-271
        3978,-7433,3990,-14858,14158,1593,59,-798, // 272-279
        -14816,6719,-20986,10882,3913,-14669,10770,5054, // 280-287
        -4074,-11582,17825,630,-18337,-21,31,59, // 288-295
        29,36,112,-17,35,57,39,42, // 296-303
        28,55,28,42,116,-3934,10402,598, // 304-311
        -21490,18046,298,-3718,-14466,-36,63,31, // 312-319
        45,47,42,45,23,57,97,-13, // 320-327
        33,52,101,3847,-346,6902,-20942,-17, // 328-335
        37,45,44,34,103,-24,53,29, // 336-343
        51,36,53,101,29,10896,3913,-3725, // 344-351
        -10902,9,27,49,18167,-18042,14533,3978, // 352-359
        -7450,8907,14,-19744,56,-27,23,104, // 360-367
        59,51,-25,30,44,105,-17,37, // 368-375
        47,31,57,44,37,100,4,25, // 376-383
        28,41,35,63,27,49,53,92, // 384-391
        -33,64,27,49,53,91,-33,135, // 392-399
        10978,4986,5334,-4078,-2530,-14438,29,25, // 400-407
        72,40,-48,132,-634,-17262,10741,3847, // 408-415
        3913,-14669,14389,2891,-17154,12029,3795,-4074, // 416-423
        -11590,-21,31,59,29,36,112,-28, // 424-431
        57,23,46,117,25,59,29,35, // 432-439
        47,53,38,50,29,14396,-3138,3390, // 440-447
        -14466,19569,-5006,5027,430,-19810,16174,770, // 448-455
        -1078,2121,-3221,-14514,14533,3978,-7450,8907, // 456-463
        14,-19744,56,-27,23,104,59,51, // 464-471
        14546,-2446,8227,-2788,-5194,-3138,-11118,14389, // 472-479
        2891,-17162,-21,31,59,29,36,112, // 480-487
        -17,37,50,33,112,6719,-20986,10882, // 488-495
        3913,-14669,9,27,49,75,-21,31, // 496-503
        59,29,36,112,-9,40,42,40, // 504-511
        28,42,116,29,18652,-4046,1634,-318, // 512-519
        2386,-18042,10882,3913,-3725,-10902,10770,5054, // 520-527
        -4074,2954,-14494,1,35,14206,1946,2106, // 528-535
        -18042,14533,3978,-7450,8907,14,-19744,770, // 536-543
        -1078,2121,-17785,-21,31,59,29,36, // 544-551
        112,-27,56,29,38,55,48,40, // 552-559
        102,-7411,1151,-4086,29,10784,5054,-4074, // 560-567
        2954,-14494,1,35,14206,1946,-15978,21450, // 568-575
        -7411,-13913,15922,-1726,486,-14514,16170,-3987, // 576-583
        -1122,8907,14,-19744,3714,-14410,20394,-6418, // 584-591
        5054,-4074,-11623,35,21498,-7411,1967,-1726, // 592-599
        -14078,-17,37,45,44,34,103,-17, // 600-607
        35,108,-20,49,25,59,35,109, // 608-615
        6719,-7682,6506,-3987,-1105,3010,-13878,15104, // 616-623
        -472,29,23,27,49,83,10882,3913, // 624-631
        -14669,21450,-7411,-13913,15922,-1726,486,-14514, // 632-639
        16170,-3987,-1122,8907,14,-19744,27,49, // 640-647
        13387,6506,1682,-7411,1967,-1726,-14078,-16, // 648-655
        32,39,54,34,103,-9,40,42, // 656-663
        40,28,42,111,-20,49,25,59, // 664-671
        35,109,3978,-3825,-14518,-47,42,42, // 672-679
        42,86,42,19,42,102,-19,23, // 680-687
        104,50,44,42,37,20251,-20146,21, // 688-695
        14731,-14626,24,42,14560,-14458,29,25, // 696-703
        72,40,26,44,42,37,47,37, // 704-711
        45,42,58,35,51,15033,734,-1085, // 712-719
        -14514,18028,-5032,-12870,14533,3978,-7433,4757, // 720-727
        59,-798,-14816,3927,-175,-14325,10741,3847, // 728-735
        7,-3402,-1722,-2142,-13878,12974,5537,14383, // 736-743
        -3138,3390,-14466,16166,-3338,6762,430,-19810, // 744-751
        10738,10693,-6958,2891,-2338,-14774,14634,-3787, // 752-759
        3835,-14514,14533,3978,-7433,4757,59,-798, // 760-767
        -14816,56,64,20,-27,23,104,59, //768-775
        51,2,17,25,56,23,64,25, //776-783
        55,96,10,38,78,6,14,51, //784-791
        28,39,64,25,55,96,13,21, //792-799
        29,49,98,5,5,51,53,96, //800-807
        3,27,29,41,52,36,43,120, //808-815
        -27,23,104,59,51,1,49,31, //816-823
        54,34,27,83,4,17,47,27, //824-831
        115,2,28,45,64,7,50,40, //832-839
        48,94,15,19,21,63,92,6, //840-847
        57,35,70,39,46,38,46,40, //848-855
        43,53,40,29,18652,-4046,1634,-318, //856-863
        5838,-21494,10882,3913,4795,430,-19810,14389, //864-871
        2891,930,-18042,14533,3978,-7433,4757,59, //872-879
        -798,-14816,56,-27,23,104,59,51, //880-887
        14533,3978,-18398,25,70,14552,-14466,18638, //888-895
        -4046,1634,-318,4154,-19810,-14,42,10742, //896-903
        5642,-1666,-14494,-14,42,16230,770,-1078, //904-911
        -770,3118,-17962,10882,3913,4778,395,14, //912-919
        -19732,29,14648,-3934,10402,598,-21490,21450, //920-927
        -7411,-13913,15922,-1726,486,-14514,16170,-3987, //928-935
        -1122,8907,14,-19744,2766,5459,-3842,-15838, //936-943
        21389,-21,-21242,14550,-3878,29,14564,-14466, //944-951
        14382,-3138,3418,-14494,18638,-4046,1634,-318, //952-959
        -15698,14634,-3934,10402,598,-21490,18046,298, //960-967
        -3718,98,-14514,16170,-3987,-1122,8907,14, //968-975
        -19744,-6310,2406,1234,-15642,13038,126,1890, //976-983
        3118,474,182,3978,-18393,-39,42,42, //984-991
        42,86,42,19,42,101,29,14556, //992-999
        1422,-15846,-38,121,18135,-18042,14533,3978, //1000-1007
        -7433,4757,59,-798,-14816,6719,-20986,13346, //1008-1015
        6506,-19726,9,27,49,75,-16,32, //1016-1023
        39,54,34,103,-9,40,42,40, //1024-1031
        28,42,116,-20146,34,-1638,-3322,3357, //1032-1039
        -17785,-21,31,59,29,36,112,-12, //1040-1047
        31,44,54,34,37,111,29,18652, //1048-1055
        -4046,1634,-318,5838,-21494,10882,3913,4795, //1056-1063
        430,-19810,21018,346,-21238,19002,934,-19810, //1064-1071
        14981,-1733,1414,-14494,19786,-8498,6657,-3221, //1072-1079
        -14514,14533,3978,-7450,8907,14,-19744,56, //1080-1087
        -27,23,104,59,51,14550,5334,-7771, //1088-1095
        -11957,54,-46,42,17766,-1354,-16210,54, //1096-1103
        -46,42,14246,1609,-4997,5642,40,45, //1104-1111
        55,82,3714,-14410,14521,502,-3385,8770, //1112-1119
        -5270,1246,3762,-19810,17910,-3322,3406,2058, //1120-1127
        -1470,-18330,14550,5061,-8541,-10902,15922,-15838, //1128-1135
        14980,827,4119,14,-19744,29,10755,3927, //1136-1143
        -14550,33,44,-31,121,14607,-14514,14533, //1144-1151
        3978,-7433,4757,59,-798,-14816,27,49, //1152-1159
        10923,3913,6739,-7411,1967,-1726,-14078,-17, //1160-1167
        37,45,44,34,103,-9,40,42, //1168-1175
        40,28,42,111,-20,49,25,59, //1176-1183
        35,109,29,19820,-3842,-15846,-38,121, //1184-1191
        18135,-18042,14533,3978,-7433,4757,59,-798, //1192-1199
        -14816,42,42,42,86,42,19,42, //1200-1207
        40,43,36,54,88,29,23,27, //1208-1215
        49,83,13346,6506,-19726,21450,-7411,-13913, //1216-1223
        15922,-1726,486,-14514,16170,-3987,-1122,8907, //1224-1231
        14,-19744,-3138,-11118,14389,2891,-17154,14533, //1232-1239
        3978,-18385,11554,8770
	};
	private static int offset = 188;
}
