package com.mirotra.android.core.ui.view.SweetAlert;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Loads a tween animation from an anim resource. Besides the framework tags (set, alpha, scale,
 * rotate, translate) any other tag is taken as the full class name of an Animation subclass with a
 * (Context, AttributeSet) constructor, so custom animations can be declared in XML. A set resource
 * comes back as an AnimationSet.
 */
public class OptAnimationLoader {

	private OptAnimationLoader() {
	}

	public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getAnimation(id);
			return createAnimationFromXml(context, parser, null, Xml.asAttributeSet(parser));
		} catch (XmlPullParserException e) {
			Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x"
					+ Integer.toHexString(id));
			rnf.initCause(e);
			throw rnf;
		} catch (IOException e) {
			Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x"
					+ Integer.toHexString(id));
			rnf.initCause(e);
			throw rnf;
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}

	/**
	 * Reads one element (and, for a set, its children) at the parser's current depth. Children of
	 * a set are added to it; the first element read is returned.
	 */
	private static Animation createAnimationFromXml(Context c, XmlPullParser parser, AnimationSet parent,
			AttributeSet attrs) throws XmlPullParserException, IOException {
		Animation anim = null;
		int type;
		int depth = parser.getDepth();

		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("set")) {
				anim = new AnimationSet(c, attrs);
				createAnimationFromXml(c, parser, (AnimationSet) anim, attrs);
			} else if (name.equals("alpha")) {
				anim = new AlphaAnimation(c, attrs);
			} else if (name.equals("scale")) {
				anim = new ScaleAnimation(c, attrs);
			} else if (name.equals("rotate")) {
				anim = new RotateAnimation(c, attrs);
			} else if (name.equals("translate")) {
				anim = new TranslateAnimation(c, attrs);
			} else {
				anim = createCustomAnimation(c, name, attrs);
			}

			if (parent != null) {
				parent.addAnimation(anim);
			}
		}
		return anim;
	}

	private static Animation createCustomAnimation(Context c, String className, AttributeSet attrs) {
		try {
			Class<?> cls = Class.forName(className);
			if (!Animation.class.isAssignableFrom(cls)) {
				throw new RuntimeException("Not an animation: " + className);
			}
			Constructor<?> constructor = cls.getConstructor(Context.class, AttributeSet.class);
			return (Animation) constructor.newInstance(c, attrs);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("Unknown animation name: " + className, e);
		}
	}
}
