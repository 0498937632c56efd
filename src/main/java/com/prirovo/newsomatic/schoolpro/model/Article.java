/*
 * Mutable data holder for one article: its text, captions, media references and print variants as
 * strings, plus the edition and article it belongs to and the questions attached to it. All state
 * is in public fields; the constructor only makes sure the question list exists, and addQues
 * appends to it.
 */
package com.prirovo.newsomatic.schoolpro.model;

import java.util.ArrayList;
import java.util.List;

public class Article {
    public String editionId;
    public String titre1;
    public String header1;
    public String fond1;
    public String soustitre1;
    public String caption11;
    public String caption11_spanish;
    public String ballon11;
    public String fond11;
    public String caption12;
    public String ballon12;
    public String fond12;
    public String bio1;
    public String photo2;
    public String soustitre2;
    public String author1;
    public String thumb_Image;
    public String sound1;
    public String sound2;
    public String video1;
    public String act;
    /**
     * The constructor creates this list empty, so addQues can append straight away; reassigning it
     * to null would make addQues throw a NullPointerException.
     */
    public List<Question> quesList ;
    public String ques_avail;
    public String pollactivated;
    public String pollurl;
    /**
     * The numeric position and id are kept alongside the string editionId; Answer and Question
     * carry the same three fields.
     */
    public int editionIndex;
    public int articleId;

    public String presencevideo1;
    public String presenceimage1;
    public String presencesound1;
    public String presencesound2;

    public String printheader;
    public String printsubheader;
    public String printbody;
    public String printspanish;
    public String printfrench;
    public String printarabic;     		//for arabic print view
    public String printcitation;
    public String printcaption11;
    public String printcaption11_spanish;
    public String printfrench_caption;
    public String printarabic_caption;
    public String printcaption12;
    public String printcover;

    public String edition;
    public String articleImageUrl;
    public String articleBackgImageUrl;
    public String articleText;
    public String arabic_text;
    public String spanish_text;
    public String french_text;
    public String editiondate;
    public String author_info;
    public String fact;
    public String citation;
    public String arabic;
    public String arabic_caption;
    public String french;
    public String french_caption;
    public String presencesound_french;
    public String presencesound_arabic;

    public String spanish;
    public String sound_french;
    public String sound_arabic;
    public String timestamp;
    public String update_timestamp;



    public Article(){
        quesList = new ArrayList<Question>();
    }

    /**
     * Appends in call order with no duplicate check, so adding the same Question twice lists it
     * twice.
     */
    public void addQues(Question mQues){
        quesList.add(mQues);
    }


}
