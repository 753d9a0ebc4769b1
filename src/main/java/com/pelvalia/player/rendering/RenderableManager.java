/*
 * Creates and caches the renderables shown on POI and QR-code nodes, loading remote images and
 * textures through the image cache. setupPoiRenderable and setupQrRenderable choose a renderable
 * by media type or by QR code type. URL-based content goes through loadRenderableAtIndex, which
 * either hands back a cached renderable at once or records the callback in pendingImageLoads and
 * starts one load per URL. loadTexture works the same way for textures. Shared placeholder
 * renderables are created lazily; resetRenderables resets them along with the weakly held image
 * renderables, and destroyAll destroys them.
 */
package com.pelvalia.player.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.core.PoiIconFactory;
import com.pelvalia.core.mediatype.MediaType;
import com.pelvalia.core.model.VideoSource;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.rendering.opengl.VideoTexture;
import com.pelvalia.core.rendering.opengl.renderables.AudioRenderable;
import com.pelvalia.core.rendering.opengl.renderables.VideoRenderable;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.data.ActionUtils;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.POI;
import com.pelvalia.data.cache.ImageCache;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;
import com.pelvalia.player.rendering.renderable.WebViewRenderable;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.PoiNode;
import com.pelvalia.player.scenegraph.QrCodeNode;
import com.pelvalia.player.vision.qrcode.QRCodeType;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.ViewRenderer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RenderableManager {
	static final String LOG_TAG = RenderableManager.class.getSimpleName();
		
	private Context context;
	private Handler handler;
	private ImageCache dataSource;
	/**
	 * Maps each URL to a weak reference to its loaded renderable. An entry may point at an object
	 * that has been collected, so every reader checks get() for null.
	 */
	Map imageRenderables;
	/**
	 * Maps each URL to the set of RenderableTarget entries waiting for it. The map also serves as
	 * the lock for all renderable lookups and loads.
	 */
	Map pendingImageLoads;
	GenericShaderManager shaderManager;

	private Renderable emptyRenderable;
	private ThrobberRenderable throbberRenderable;
	private Renderable unsupportedRenderable;
	private Renderable noContentRenderable;
	
	/**
	 * Maps a TextureKey to a weak reference to the loaded VideoSource. It is read through
	 * getCachedTexture.
	 */
	Map textureCache;
	/**
	 * Maps each URL to its waiting TextureRequest entries and serves as the texture lock. It is
	 * keyed by URL only, so requests that differ in mipmap or padding share one pending load.
	 */
	Map pendingTextureLoads;
	
	/**
	 * Supplies the name used in built icon URLs and the colors of the default icons. Without a
	 * layer, a geolocation POI that has no iconUrl gets no icon.
	 */
	private Layer20 layer;
	
	public RenderableManager(Context context, ImageCache dataSource, GenericShaderManager shaderManager) {
		this.context = context;

		// The no-argument Handler binds to the constructing thread's looper, so the manager must
		// be built on a thread that has one.
		this.handler = new Handler();
		this.dataSource = dataSource;
        this.shaderManager = shaderManager;

		imageRenderables = new HashMap();
		pendingImageLoads = new HashMap();
		textureCache = new HashMap();
		pendingTextureLoads = new HashMap();
	}

	/**
	 * Chooses what a POI node shows. Content POIs are handled by the MIME type of their object and
	 * geolocation POIs by their icon URLs. Any other POI is left unchanged.
	 */
	public void setupPoiRenderable(PoiNode poiNode) {
		final POI poi = poiNode.getPoi();

		if (poi.object != null) {
			final MediaType mediaType = MediaType.fromMimeType(poi.object.contentType);
			
			// An unrecognised MIME type gets the shared unsupported placeholder, and nothing is
			// loaded.
			if (mediaType == null) {
				poiNode.setRenderable(getUnsupportedRenderable());
				return;
			}

            switch (mediaType) {
                case HTML:
                    poiNode.setRenderable(new WebViewRenderable(context, handler, poi, shaderManager, getThrobberRenderable()));
                    break;

                case IMAGE:
                case GIF:
                case MODEL:
                    if (poi.object.showLoadingIndicator) {
                        // Show the throbber while loading, if the POI asks for a loading indicator
                        poiNode.setRenderable(getThrobberRenderable());
                    }

                    // The node is the callback for slot 0. A cached renderable is set immediately,
                    // replacing any throbber; otherwise the node is queued until the URL loads.
                    loadRenderable(poi.object.url, mediaType, poiNode);
                    break;

                case AUDIO:
                    poiNode.setRenderable(new AudioRenderable(context, poi, poi.object.url, this, shaderManager));
                    break;

                case VIDEO:
                case VIDEO_SPLITALPHA:
                    VideoRenderable renderable = new VideoRenderable(context, poi,
                            poi.object.url, this, shaderManager);
                    renderable.setSplitAlpha(mediaType == MediaType.VIDEO_SPLITALPHA);

                    // Load the preview image
                    if (poi.object.previewImage != null) {
                        // The video renderable itself is the callback, and index 1 puts the
                        // preview image in its second slot.
                        loadRenderableAtIndex(poi.object.previewImage, MediaType.IMAGE, renderable, 1, 0, 0);
                    }

                    poiNode.setRenderable(renderable);
                    break;
			}
		} else {
			// The icon goes to slot 0 of the node and the focus image to slot 1. An explicit
			// iconUrl is used alone, with no focus image. Otherwise, when a layer is set, a
			// positive imageId builds both server URLs, and any other id uses the drawn default
			// icons.
			if (poi.anchor.getAnchorType() == AnchorType.GEOLOCATION) {
				String icon = poi.iconUrl;
				String focus = null;
				
				if (icon == null && layer != null) {
					if (poi.imageId > 0) {
						icon = buildImageUrl(layer.getName(), poi.imageId, "inner");
						focus = buildImageUrl(layer.getName(), poi.imageId, "focus");
					} else {
						// These placeholder strings make loadRenderableAtIndex draw icons in the
						// layer colors instead of fetching anything.
						icon = "default_icon_url";
						focus = "default_focus_url";
					}
				}
				
				if (icon != null) {
					loadRenderableAtIndex(icon, MediaType.ICON, poiNode, 0, 0, 0); 
				}
				if (focus != null) {
					loadRenderableAtIndex(focus, MediaType.ICON, poiNode, 1, 0, 0); 
				}
			}
		}
	}
	
	/**
	 * Only the shared empty and throbber placeholders count as non-content. The unsupported and
	 * no-content placeholders, like everything else, count as content.
	 */
	public boolean isContentRenderable(Renderable r) {
		if (r == emptyRenderable || r == throbberRenderable) {
			return false;
		}
		return true;
	}
	
	public Renderable getEmptyRenderable() {
		if (emptyRenderable == null) {
			// Built once with aspect 1 by 1 and shared. After destroyAll nulls it, the next call
			// builds a new one.
			emptyRenderable = createEmptyRenderable(shaderManager, 1f, 1f);
		}
		return emptyRenderable;
	}
	
	public Renderable getThrobberRenderable() {
	    if (throbberRenderable == null) {
	        throbberRenderable = new ThrobberRenderable(context, shaderManager);
	    }
	    return throbberRenderable;
	}
	
	public Renderable getNoContentRenderable() {
	    // Renders the layout into a 320 by 320 bitmap on first use and then reuses the renderable
	    // until destroyAll.
	    if (noContentRenderable == null) {
            Bitmap bitmap = ViewRenderer.renderViewToBitmap(context,
                R.layout.layar_view_vision_no_content, 320, 320);
	        noContentRenderable = createRenderable(new ImageTexture(bitmap), shaderManager);
	    }
	    return noContentRenderable;
	}
	
	public Renderable getUnsupportedRenderable() {
	    if (unsupportedRenderable == null) {
	        Bitmap bitmap = ViewRenderer.renderViewToBitmap(context,
	            R.layout.layar_view_unsupported_content, 320, 320);
	        unsupportedRenderable = createRenderable(new ImageTexture(bitmap), shaderManager);
	    }
	    return unsupportedRenderable;
	}
	
	/**
	 * Picks what a scanned code shows by its detected type. Most types render a 220 pixel card
	 * with an icon, a title and text taken from the code, shown at scale 1.4. Model and GIF codes
	 * instead load the code itself as a URL and use scale 1.
	 */
	public void setupQrRenderable(QrCodeNode qrCodeNode) {
	    QRCodeType type = QRCodeType.detectType(qrCodeNode.getCode());
        // Default scale for card renderables. Only the model and GIF branches change it, to 1.
        float scale = 1.4f;
        Renderable renderable = null;
        
        switch (type) {
            case AUDIO:
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                    R.drawable.layar_qrcode_icon_audio, R.string.qrcode_audio, 
                    context.getString(R.string.qrcode_audio_text))), shaderManager);
                break;

            case EMAIL:
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_email, R.string.qrcode_email, 
                        extractEmailAddress(qrCodeNode.getCode()))), shaderManager);
                break;
                
            case GEO:
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_geo, R.string.qrcode_geo, 
                        context.getString(R.string.qrcode_geo_text))), shaderManager);
                break;
                
            case L3D:
                // The node is the load callback for slot 0, and renderable stays null in this
                // branch.
                loadRenderable(qrCodeNode.getCode(), MediaType.MODEL, qrCodeNode);
                scale = 1f;
                break;
                
            case LAYAR:
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_layar, R.string.qrcode_layer, 
                        extractLayarPath(qrCodeNode.getCode()))), shaderManager);
                break;
            
            case LINK:
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_web, R.string.qrcode_web, 
                        extractHost(qrCodeNode.getCode()))), shaderManager);
                break;
            
            case SMS: 
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_sms, R.string.qrcode_sms, 
                        extractAfterColon(qrCodeNode.getCode()))), shaderManager);
                break;
                
            case TEL: 
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_tel, R.string.qrcode_tel, 
                        extractAfterColon(qrCodeNode.getCode()))), shaderManager);
                break;
                
                
            case TEXT:
                renderable = createRenderable(new ImageTexture(renderQrPlaintext(context, 
                        qrCodeNode.getCode())), shaderManager);
                break;
                
            case GIF:
                loadRenderable(qrCodeNode.getCode(), MediaType.GIF, qrCodeNode);
                scale = 1f;
                break;
                
            case UNKNOWN:
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_unknown, R.string.qrcode_unknown, 
                        qrCodeNode.getCode())), shaderManager);
                break;
                
            case VCARD:
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_vcard, R.string.qrcode_vcard, 
                        extractVCardName(qrCodeNode.getCode()))), shaderManager);
                break;
                
            case VIDEO:
                POI.POIObject poiMediaObject = new POI.POIObject();
                poiMediaObject.url = qrCodeNode.getCode();
                
                // QR-codes with Video aren't supported on devices with SDK < 14 or on legacy devices
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || DeviceQuirks.legacyDevice) {
                    renderable = createRenderable(new ImageTexture(
                        renderQrTemplate(context, R.drawable.layar_qrcode_icon_video, 
                                R.string.qrcode_video, 
                                context.getResources().getString(R.string.qrcode_video_text))), shaderManager);
                } else {
                    // The POI argument is null because the code alone supplies the video URL.
                    renderable = new VideoRenderable(context, null, qrCodeNode.getCode(), this, shaderManager);
                }
                break;
                
            case MARKET:
                renderable = createRenderable(new ImageTexture(renderQrTemplate(context, 
                        R.drawable.layar_qrcode_icon_googleplay, R.string.qrcode_googleplay, 
                        extractId(qrCodeNode.getCode()))), shaderManager);
                break;
            
            // Types that are not listed leave renderable null.
            default:
                break;
        }
        
        qrCodeNode.setRenderable(renderable);
        qrCodeNode.setScale(scale);
	}
	
	/**
	 * Resets the shared placeholders and every cached image renderable that is still reachable.
	 * The empty renderable and the texture cache are not touched.
	 */
	public void resetRenderables() {
		if (throbberRenderable != null) {
			throbberRenderable.reset();
		}
		
		if (noContentRenderable != null) {
			noContentRenderable.reset();
		}
		
		if (unsupportedRenderable != null) {
		    unsupportedRenderable.reset();
		}
		
        // Collected entries are skipped and are not removed from the map.
        for (Iterator<WeakReference<Renderable>> i = imageRenderables.values().iterator(); i.hasNext(); ) {
            WeakReference<Renderable> ref = i.next();
            Renderable r = ref.get();

            if(null != r) {
                r.reset();
            }
        }
	}
	
    public void loadImageRenderable(JNINode node, String imageUrl, float aspectWidth, float aspectHeight) {
        if (imageUrl == null)
            return;

        // For images loaded here, we don't care for the multiple loading status. We simply want 
        // the drawable. So we always pass 0
        loadRenderableAt(imageUrl, MediaType.IMAGE, new NodeRenderableSetter(this, node), aspectWidth, aspectHeight);
    }
    
	/**
	 * Creates a new empty renderable with the given aspect on every call, rather than sharing the
	 * one from getEmptyRenderable.
	 */
	public void setEmptyRenderable(JNINode node, float aspectWidth, float aspectHeight) {
	    node.setRenderable(createEmptyRenderable(shaderManager, aspectWidth, aspectHeight));
	}

	/**
	 * Destroys the reachable cached renderables and the shared placeholders, then nulls the
	 * placeholders so their getters rebuild them. Cached textures are only dropped from the map,
	 * not destroyed, and pending load maps are left as they are.
	 */
	public void destroyAll() {
		for (Iterator<WeakReference<Renderable>> i = imageRenderables.values().iterator(); i.hasNext(); ) {
			Renderable r = i.next().get();
			
			if (r != null) {
				r.destroy();
			}
		}
		imageRenderables.clear();
        textureCache.clear();
        
		if (throbberRenderable != null) {
			throbberRenderable.destroy();
			throbberRenderable = null;
		}

		if (noContentRenderable != null) {
			noContentRenderable.destroy();
			noContentRenderable = null;
		}
		
		if (emptyRenderable != null) {
			emptyRenderable.destroy();
			emptyRenderable = null;
		}
		
		if (unsupportedRenderable != null) {
		    unsupportedRenderable.destroy();
		    unsupportedRenderable = null;
		}
	}

	/**
	 * Builds an image URL from the configured API host, the layer name, the image id and a size
	 * label. The path ends in <size>_high.png.
	 */
	private String buildImageUrl(String layerId, int imgId, String size) {
		return "http://"+PlayerConfig.getInstance().getApiHost()+"/images/"
				+layerId+"/ciw/"+imgId+"/"+size+"_high.png";
	}
	
    private void loadRenderable(String url, MediaType mediaType, RenderableCallback callback) {
        loadRenderableAtIndex(url, mediaType, callback, 0, 0, 0);
    }

	private void loadRenderableAt(String url, MediaType mediaType,
			RenderableCallback callback, float aspectWidth, float aspectHeight) {
        loadRenderableAtIndex(url, mediaType, callback, 0, aspectWidth, aspectHeight);
	}
	
	/**
	 * The lookup and all pending-set changes happen under the pendingImageLoads lock, so each URL
	 * has at most one load in flight. A hit calls back at once with the index. Otherwise the
	 * target joins the pending set, and only the first requester starts the load, with its own
	 * media type and aspect.
	 */
	private void loadRenderableAtIndex(String url, MediaType mediaType, RenderableCallback callback, int index,
			float aspectWidth, float aspectHeight) {
		synchronized (pendingImageLoads) {
			Renderable r = getCachedRenderable(url);
			// The default icon URLs are sentinel strings compared by reference
			if (url == "default_icon_url") {
				// A new icon is drawn for every sentinel request, even when one is cached, and the
				// cache entry is replaced. The layer must be set at this point: the inner color is
				// used for icons and the banner background color for focus images.
				Bitmap bitmap = PoiIconFactory.createPoiIcon(context, 0,
                        layer.getInnerColor(), Color.WHITE);
				r = createRenderableAt(new ImageTexture(bitmap), shaderManager,
                        aspectWidth, aspectHeight);
				imageRenderables.put(url, new WeakReference(r));
			} else if (url == "default_focus_url") {
				Bitmap bitmap = PoiIconFactory.createPoiIcon(context, 0,
                        layer.getBannerBgColor(), Color.WHITE);
				r = createRenderableAt(new ImageTexture(bitmap), shaderManager, 
                        aspectWidth, aspectHeight);
				imageRenderables.put(url, new WeakReference(r));
			} 
				
			if (r != null) {
				callback.onRenderableLoaded(index, r);
				return;
			}
			// Later requesters for a URL that is already loading only add their target. The
			// started load keeps the first requester's media type and aspect.
			if (pendingImageLoads.containsKey(url)) {
				Set targets = (Set) pendingImageLoads.get(url);
				targets.add(new RenderableTarget(callback, index));
			} else {
				Set targets = new HashSet();
				targets.add(new RenderableTarget(callback, index));
				pendingImageLoads.put(url, targets);
                dataSource.loadTracking(url, new RenderableLoadCallback(this, mediaType, aspectWidth, aspectHeight));
			}
		}
	}

	/**
	 * Video types skip caching and get a new VideoTexture at once; looping applies only to them.
	 * Other types come from textureCache by URL and flags, or are queued under the
	 * pendingTextureLoads lock with one load per URL.
	 */
	public void loadTexture(String url, MediaType mediaType,
			ModelLoadListener listener, boolean mipmap,
			boolean powerOfTwoPadding, boolean looping) {
		Log.d(LOG_TAG, "loadTexture: "+url+" "+mipmap+" "+powerOfTwoPadding);
		
		if (mediaType == MediaType.VIDEO || mediaType == MediaType.VIDEO_SPLITALPHA) {
			VideoTexture texture = new VideoTexture(url, looping, true);
			texture.setSplitAlpha(mediaType == MediaType.VIDEO_SPLITALPHA);
			listener.onModelLoaded(texture);
		} else {

			synchronized (pendingTextureLoads) {
				// The key includes mipmap and padding, so the same URL with different flags is
				// cached separately.
				TextureKey target = new TextureKey(this, url, mipmap,
						powerOfTwoPadding);

				VideoSource cachedTexture = getCachedTexture(target);
				if (cachedTexture != null) {
					listener.onModelLoaded(cachedTexture);
					return;
				}

				if (pendingTextureLoads.containsKey(url)) {
					Set targets = (Set) pendingTextureLoads.get(url);
					targets.add(new TextureRequest(listener, mipmap,
							powerOfTwoPadding));
				} else {
					Set targets = new HashSet();
					targets.add(new TextureRequest(listener, mipmap,
							powerOfTwoPadding));
					pendingTextureLoads.put(url, targets);
					
					dataSource.loadTracking(url, new TextureLoadCallback(this, mediaType));
				}
			}
		}
	}

	/**
	 * Returns null for an unknown URL and also for a renderable that has already been collected.
	 */
	private Renderable getCachedRenderable(String url) {
		WeakReference r = ((WeakReference) imageRenderables.get(url));

		if (r == null)
			return null;

		return (Renderable) r.get();
	}

	VideoSource getCachedTexture(TextureKey k) {
		WeakReference r = ((WeakReference) textureCache.get(k));

		if (r == null)
			return null;

		return (VideoSource) r.get();
	}
	
	/**
	 * Prefers the id query parameter, then q, and otherwise returns an empty string. For example,
	 * ?id=abc&q=x gives abc.
	 */
	private static String extractId(String code) {
        Uri uri = Uri.parse(code);
        String id = uri.getQueryParameter("id");
        
        if (id != null) {
            return id;
        }
        
        String q = uri.getQueryParameter("q");
        if (q != null) {
            return q;
        }

        return "";
    }
	
	/**
	 * Strips one of the two recognised prefixes and any query string. For example, the custom
	 * scheme followed by foo/bar?x=1 gives foo/bar. An unrecognised prefix keeps the whole code up
	 * to the query.
	 */
	private static String extractLayarPath(String code) {
        String protocol = "";
        if (code.startsWith("layar://")) {
            protocol = "layar://";
        } else if (code.startsWith("http://" + ActionUtils.LAYER_LINK_HOST + "/open/")) {
            protocol = "http://" + ActionUtils.LAYER_LINK_HOST + "/open/";
        }
        
        int indexOfParameters = code.indexOf("?");
        if (indexOfParameters >= 0) {
            return code.substring(protocol.length(), indexOfParameters);
        } else {
            return code.substring(protocol.length());
        }
    }
	
	/**
	 * Returns the URI host. For a code without a host this is null, and renderQrTemplate then
	 * leaves the text view unset.
	 */
	private static String extractHost(String code) {
        Uri uri = Uri.parse(code);
        return uri.getHost();
    }
	
	/**
	 * Checks every line. The last FN: line wins. An N: line is used only while no name has been
	 * found, and it turns Family;Given into Given Family, so N:Doe;Jane gives Jane Doe.
	 */
	private static String extractVCardName(String code) {
	    String name = "";
	    
        String[] lines = code.split("\n");
        for (String line : lines) {
            if (line.startsWith("FN:")) {
                name = line.substring("FN:".length());
            }
            
            if ("".equals(name) && line.startsWith("N:")) {
                name = line.substring("N:".length());
                String[] parts = name.split(";");
                if (parts.length > 1)
                    name = parts[1] + " " + parts[0];
                else
                    name = parts[0];
            }
        }
        
	    return name;
	}
	
	private static String extractEmailAddress(String code) {
        // Takes the text after the first colon, up to any question mark, so mailto:name?subject=x
        // gives name. Without a colon, indexOf returns -1 and the whole code is used.
        String s = code.substring(code.indexOf(":") + 1);
        if (s.indexOf("?") >= 0) {
            return s.substring(0, s.indexOf("?"));
        } else 
            return s;
    }
	
	/**
	 * Returns only the second colon-separated part. tel:123 gives 123, and sms:123:hello also
	 * gives 123. A code with no colon gives an empty string.
	 */
	private static String extractAfterColon(String code) {
	    String[] parts = code.split(":");
        if (parts.length > 1) {
            return parts[1];
        } else {
            return "";
        }
	}
	
	/**
	 * Fills the template card: a resource id of 0 or a null text leaves that field as the layout
	 * defines it. The card is then laid out at exactly 220 by 220 and drawn into a new ARGB bitmap
	 * offscreen.
	 */
	private static Bitmap renderQrTemplate(Context context, int iconResId, int titleResid, String text) {
	    LinearLayout parent = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(lp);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent only supplies layout params for inflation. Passing false keeps the view
        // detached, so it can be measured and drawn without being shown.
        View view = inflater.inflate(R.layout.layar_view_qrcode_template, parent, false);
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        }
        TextView title = (TextView)view.findViewById(R.id.title);
        if (titleResid != 0) {
            title.setText(titleResid);
        }
            
        TextView textView = (TextView)view.findViewById(R.id.text);
        if (text != null)
            textView.setText(text);
        
        int size = 220;
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size,
                View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
	}
	
    /**
     * Renders offscreen the same way as renderQrTemplate, using the plaintext layout, which holds
     * only the text.
     */
    private static Bitmap renderQrPlaintext(Context context, String text) {
        LinearLayout parent = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(lp);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layar_view_qrcode_plaintext, parent, false);
        TextView textView = (TextView)view.findViewById(R.id.text);
        if (text != null)
            textView.setText(text);
        
        int size = 220;
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size,
                View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public void setLayer(Layer20 layer) {
        this.layer = layer;
    }
    
	public static native Renderable createModelRenderable(String url, 
			GenericShaderManager shaderManager);
	
    /**
     * The three wrappers differ only in the invisible flag and the aspect they pass to the native
     * factory. The plain and flagged variants pass an aspect of 0 by 0.
     */
    public static Renderable createRenderable(VideoSource videoSource, 
            GenericShaderManager shaderManager) {
        return createTextureRenderable(videoSource, shaderManager, false, 0, 0);
    }
    
    public static Renderable createRenderableFlagged(VideoSource videoSource, 
            GenericShaderManager shaderManager, boolean invisible) {
        return createTextureRenderable(videoSource, shaderManager, invisible, 0, 0);        
    }
    
	public static Renderable createRenderableAt(VideoSource videoSource, 
			GenericShaderManager shaderManager, float aspectWidth, float aspectHeight) {
		return createTextureRenderable(videoSource, shaderManager, false, aspectWidth, aspectHeight);
	}

    public static native Renderable createTextureRenderable(
          VideoSource videoSource, GenericShaderManager shaderManager,
          boolean invisible, float aspectWidth, float aspectHeight);
    public static native Renderable createEmptyRenderable(
            GenericShaderManager shaderManager, float aspectWidth, float aspectHeight);
}
