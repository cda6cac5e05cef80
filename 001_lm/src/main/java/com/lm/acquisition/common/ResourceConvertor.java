/*
 * Writes resource details into a bibliographic record's MARC fields. The tag and subfield for
 * title, author, ISBN, ISSN, publisher and year come from config value 15. They are reparsed on
 * each construction into static fields that all instances share. compressToLMRecord replaces a
 * value by removing the first field with the configured tag and adding a one-subfield field with
 * blank indicators, and it also sets the RESTYPE fixed field.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.common.config.LmConfig;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.MarcTagDb;

import java.util.List;

import org.marc4j.marc.VariableField;

public class ResourceConvertor
{
	private static MarcConfig titleConfig;
	private static MarcConfig authorConfig;
	private static MarcConfig isbnConfig;
	private static MarcConfig issnConfig;
	private static MarcConfig publisherConfig;
	private static MarcConfig yearConfig;

	public ResourceConvertor()
	{
		loadMarcConfig();
	}

	/**
	 * The value needs at least five comma-separated entries, and the third must join the ISBN and
	 * ISSN settings with an underscore. Fewer parts throw ArrayIndexOutOfBoundsException.
	 */
	private void loadMarcConfig()
	{
		String tempConfig = LmConfig.getValue(15);
		String[] tempConfigs = tempConfig.split(",");

		titleConfig = new MarcConfig(tempConfigs[0]);
		authorConfig = new MarcConfig(tempConfigs[1]);

		String[] isnConfig = tempConfigs[2].split("_");
		isbnConfig = new MarcConfig(isnConfig[0]);
		issnConfig = new MarcConfig(isnConfig[1]);

		publisherConfig = new MarcConfig(tempConfigs[3]);
		yearConfig = new MarcConfig(tempConfigs[4]);
	}

	public void compressToLMRecord(ResourceInfo resource, LMRecord record, char pubType, int resType)
	{

		//Pass the title
		record.getMarcField().removeMarcTag(record.getMarcField().getRecord().getVariableField(titleConfig.getTag()),false);
		setMarcDataTag(record,resource.getTitle(),titleConfig.getTag(), titleConfig.getSubfieldcode());

		record.getMarcField().removeMarcTag(record.getMarcField().getRecord().getVariableField(authorConfig.getTag()),false);
		setMarcDataTag(record,resource.getAuthor(),authorConfig.getTag(), authorConfig.getSubfieldcode());

		// The ISN is written to the ISBN tag for pubType 'm' and to the ISSN tag for 's'; other
		// types leave both fields as they are.
		if(resource.getIsn()!=null)
		{
			if(pubType == 'm')
			{
				record.getMarcField().removeMarcTag(record.getMarcField().getRecord().getVariableField(isbnConfig.getTag()),false);
				setMarcDataTag(record,resource.getIsn(),isbnConfig.getTag(),isbnConfig.getSubfieldcode());
			}
			else if(pubType == 's')
			{
				record.getMarcField().removeMarcTag(record.getMarcField().getRecord().getVariableField(issnConfig.getTag()),false);
				setMarcDataTag(record,resource.getIsn(),issnConfig.getTag(),issnConfig.getSubfieldcode());
			}
		}

		// Both old fields are removed when either value is present, so a year alone still clears
		// an existing publisher field. A year of 0 counts as absent.
		if(resource.getPublisher()!=null || resource.getYear()!= 0)
		{

			record.getMarcField().removeMarcTag(record.getMarcField().getRecord().getVariableField(publisherConfig.getTag()),false);

			record.getMarcField().removeMarcTag(record.getMarcField().getRecord().getVariableField(yearConfig.getTag()),false);

			if(resource.getPublisher()!=null)
			{
				setMarcDataTag(record,resource.getPublisher(),publisherConfig.getTag(),publisherConfig.getSubfieldcode());

			}

			if(resource.getYear()!= 0)
			{
				setMarcDataTag(record,String.valueOf(resource.getYear()),yearConfig.getTag(),yearConfig.getSubfieldcode());
			}
		}

		record.getFixedField().setValue("RESTYPE",String.valueOf(resType ));

	}


	/**
	 * Returns the configured subfield of the first field with the configured tag, or "" when the
	 * record has no such field.
	 */
	private String getValue(LMRecord record, MarcConfig config)
	{
		String returnDate = "";

		List<VariableField> marcs = record.getMarcField().getRecord().getVariableFields(config.getTag());

		//Check whether Bib Data is available or not

		if(marcs.size()>0)
		{
			MarcTagDb mdb = new MarcTagDb(marcs.get(0));

			return mdb.getData(String.valueOf(config.getSubfieldcode()));
		}

		return returnDate;

	}

	private void setMarcDataTag(LMRecord record, String data, String tag, char code)
	{
		char[]subfieldCode = new char[1];
		String[]subfieldData = new String[1];

		subfieldCode[0] = code;
		subfieldData[0] = data;

		record.getMarcField().addMarcDataTag(tag,subfieldCode,subfieldData,' ',' ');
	}
}
