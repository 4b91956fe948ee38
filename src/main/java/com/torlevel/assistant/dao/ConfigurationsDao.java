/*
 * Reads a UTF-8 XML stream with a pull parser. It copies each channelid element's text into a
 * Configurations object and adds that object to the result list at every closing config element.
 */
package com.torlevel.assistant.dao;

import android.content.Context;
import android.util.Xml;

import com.torlevel.assistant.model.Configurations;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ConfigurationsDao extends BaseDao {

  public ConfigurationsDao(Context context) {
    super(context);
  }

  public List<Configurations> getConfigs(InputStream xml) throws Exception {
    List<Configurations> configs = null;
    Configurations config = null;
    // 获得xml解析类的引用
    XmlPullParser parser = Xml.newPullParser();
    parser.setInput(xml, "UTF-8");
    int eventType = parser.getEventType(); // 获得事件类型
    while (eventType != XmlPullParser.END_DOCUMENT) {
      config = Configurations.getInstance();
      switch (eventType) {
        case XmlPullParser.START_DOCUMENT:
          // The list exists only from this event on, and a freshly set parser reports
          // START_DOCUMENT first.
          configs = new ArrayList<Configurations>();
          break;
        case XmlPullParser.START_TAG:
          parser.getName(); // 获得解析器当前元素的名称
          if ("channelid".equals(parser.getName())) {
            // nextText returns the element's text and leaves the parser on its END_TAG, so the
            // next() below moves past channelid.
            String channelid = parser.nextText();
            config.setChannel_id(channelid);
          }
          break;
        case XmlPullParser.END_TAG:
          if ("config".equals(parser.getName())) {
            configs.add(config);
          }
          break;
      }
      eventType = parser.next(); // 获得下一个事件类型
    }
    return configs;
  }
}
